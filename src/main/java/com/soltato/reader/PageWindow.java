package com.soltato.reader;

import java.util.ArrayList;

class PageWindow {
    public int offset;
    public int limit;
    public ArrayList entries;
}
