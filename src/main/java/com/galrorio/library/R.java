package com.galrorio.library;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {

        }

        public static final int app_name = 0x7f0d0028;
        public static final int gcm_unregistered = 0x7f0d004e;
        public static final int gcm_registered = 0x7f0d004d;
        public static final int gcm_recoverable_error = 0x7f0d004c;
        public static final int gcm_error = 0x7f0d004a;
        public static final int gcm_deleted = 0x7f0d0049;
        public static final int gcm_message = 0x7f0d004b;
        public static final int text_ok = 0x7f0d00ba;

    }

    public static final class drawable {

        private drawable() {

        }

        public static final int ic_launcher = 0x7f0700cd;

    }

}
