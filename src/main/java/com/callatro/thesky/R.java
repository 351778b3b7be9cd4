package com.callatro.thesky;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int camera1=0x7f060000;
        public static final int camera2=0x7f060001;
        public static final int camera3=0x7f060002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bkcolor=0x7f020001;
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int legal=0x7f080000;
    }
    public static final class layout {
        public static final int settings=0x7f030000;
    }
    public static final class raw {
        public static final int cloud_more2=0x7f050000;
        public static final int earth_darker_v07=0x7f050001;
        public static final int halo_10=0x7f050002;
        public static final int halo_closeup_01=0x7f050003;
        public static final int moon3=0x7f050004;
        public static final int specular_7=0x7f050005;
    }
    public static final class string {
        public static final int about=0x7f070004;
        public static final int app_name=0x7f070000;
        public static final int description=0x7f070001;
        public static final int legal=0x7f070002;
        public static final int lisence=0x7f070005;
        public static final int settings=0x7f070003;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
