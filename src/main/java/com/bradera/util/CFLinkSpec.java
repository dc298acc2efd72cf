/*
 * Plain holder for a link's URL, its start and end offsets, and a link type that defaults to 0.
 */
package com.bradera.util;

class CFLinkSpec
{
    String url;
    int    start;
    int    end;
    int    linktype = 0;
}
