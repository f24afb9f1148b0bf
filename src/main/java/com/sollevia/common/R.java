package com.sollevia.common;

public final class R {

    public static final class attr {
        /** <code>width_ratio</code> defined in styleable <code>AspectRatioFrameLayout</code>. **/
        public static final int width_ratio=0x7f010023;


        /** <code>height_ratio</code> defined in styleable <code>AspectRatioFrameLayout</code>. **/
        public static final int height_ratio=0x7f010024;


        /** <code>verticalSpacing</code> defined in styleable <code>FlowLayout</code>. **/
        public static final int verticalSpacing=0x7f010044;


        /** <code>horizontalSpacing</code> defined in styleable <code>FlowLayout</code>. **/
        public static final int horizontalSpacing=0x7f010043;


        /** <code>font</code> defined in styleable <code>FontTextView</code>. **/
        public static final int font=0x7f010045;


        /** <code>uppercase</code> defined in styleable <code>FontTextView</code>. **/
        public static final int uppercase=0x7f010046;


        /** <code>capitalize</code> defined in styleable <code>FontTextView</code>. **/
        public static final int capitalize=0x7f010047;


        /** <code>customEllipsize</code> defined in styleable <code>FontTextView</code>. **/
        public static final int customEllipsize=0x7f010048;


        /** <code>customEllipsizeText</code> defined in styleable <code>FontTextView</code>. **/
        public static final int customEllipsizeText=0x7f010049;


        /** <code>customEllipsizeLink</code> defined in styleable <code>FontTextView</code>. **/
        public static final int customEllipsizeLink=0x7f01004a;


        /** <code>defaultDimensionUnit</code> defined in styleable <code>FontTextView</code>. **/
        public static final int defaultDimensionUnit=0x7f01004b;

    }


    public static final class styleable {
        /** Style for {@code AspectRatioFrameLayout}. **/
        public static final int[] AspectRatioFrameLayout={
                0x7f010023, 0x7f010024
        };

            /** <code>width_ratio</code>:  **/
            public static final int AspectRatioFrameLayout_width_ratio=0;

            /** <code>height_ratio</code>:  **/
            public static final int AspectRatioFrameLayout_height_ratio=1;


        /** Style for {@code FlowLayout}. **/
        public static final int[] FlowLayout={
                0x7f010043, 0x7f010044
        };

            /** <code>horizontalSpacing</code>:  **/
            public static final int FlowLayout_horizontalSpacing=0;

            /** <code>verticalSpacing</code>:  **/
            public static final int FlowLayout_verticalSpacing=1;


        /** Style for {@code FontTextView}. **/
        public static final int[] FontTextView={
                0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
                0x7f010049, 0x7f01004a, 0x7f01004b
        };

            /** <code>font</code>:  **/
            public static final int FontTextView_font=0;

            /** <code>uppercase</code>:  **/
            public static final int FontTextView_uppercase=1;

            /** <code>capitalize</code>:  **/
            public static final int FontTextView_capitalize=2;

            /** <code>customEllipsize</code>:  **/
            public static final int FontTextView_customEllipsize=3;

            /** <code>customEllipsizeText</code>:  **/
            public static final int FontTextView_customEllipsizeText=4;

            /** <code>customEllipsizeLink</code>:  **/
            public static final int FontTextView_customEllipsizeLink=5;

            /** <code>defaultDimensionUnit</code>:  **/
            public static final int FontTextView_defaultDimensionUnit=6;

    };


    public static final class string {

        public static final int connectivity_cancel_button;
        static {
        	connectivity_cancel_button = 0x7f0600ab;
        }


        public static final int connectivity_message_dialog;
        static {
        	connectivity_message_dialog = 0x7f0600ac;
        }


          public static final int connectivity_message_dialog_no_retry=0x7f0600ad;

        public static final int connectivity_ok_button;
        static {
            connectivity_ok_button = 0x7f0600af;
        }

        public static final int connectivity_no_retry_ok_button=0x7f0600ae;

        public static final int connectivity_title_dialog;
        static {
        	connectivity_title_dialog = 0x7f0600b0;
        }

        public static final int app_name=0x7f060010;
    };

    public static final class id {

         public static final int unit_dp=0x7f0d0015;

         public static final int unit_px=0x7f0d0016;

         public static final int unit_sp=0x7f0d0017;

    }
}
