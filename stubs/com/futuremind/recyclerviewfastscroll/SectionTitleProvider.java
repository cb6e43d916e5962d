// Stand-in for the com.futuremind.recyclerviewfastscroll library (not served by the registry):
// an adapter implementing this gives FastScroller's bubble the title of a list position.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
