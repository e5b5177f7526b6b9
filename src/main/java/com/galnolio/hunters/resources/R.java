package com.galnolio.hunters.resources;

@SuppressWarnings("ALL")
public final class R {
    public static final class mipmap {
        public static final int app_icon = 0x7f030000;
    }
}
