package com.motorola.CompassCalibrate;

public final class R {

    public static final class drawable {
        public static final int calibrate_anim_0 = 2130837504;
        public static final int calibrate_anim_1 = 2130837505;
        public static final int calibrate_anim_10 = 2130837506;
        public static final int calibrate_anim_11 = 2130837507;
        public static final int calibrate_anim_12 = 2130837508;
        public static final int calibrate_anim_13 = 2130837509;
        public static final int calibrate_anim_14 = 2130837510;
        public static final int calibrate_anim_15 = 2130837511;
        public static final int calibrate_anim_16 = 2130837512;
        public static final int calibrate_anim_17 = 2130837513;
        public static final int calibrate_anim_18 = 2130837514;
        public static final int calibrate_anim_19 = 2130837515;
        public static final int calibrate_anim_2 = 2130837516;
        public static final int calibrate_anim_20 = 2130837517;
        public static final int calibrate_anim_21 = 2130837518;
        public static final int calibrate_anim_22 = 2130837519;
        public static final int calibrate_anim_23 = 2130837520;
        public static final int calibrate_anim_24 = 2130837521;
        public static final int calibrate_anim_25 = 2130837522;
        public static final int calibrate_anim_26 = 2130837523;
        public static final int calibrate_anim_27 = 2130837524;
        public static final int calibrate_anim_28 = 2130837525;
        public static final int calibrate_anim_29 = 2130837526;
        public static final int calibrate_anim_3 = 2130837527;
        public static final int calibrate_anim_30 = 2130837528;
        public static final int calibrate_anim_31 = 2130837529;
        public static final int calibrate_anim_32 = 2130837530;
        public static final int calibrate_anim_33 = 2130837531;
        public static final int calibrate_anim_34 = 2130837532;
        public static final int calibrate_anim_35 = 2130837533;
        public static final int calibrate_anim_36 = 2130837534;
        public static final int calibrate_anim_37 = 2130837535;
        public static final int calibrate_anim_38 = 2130837536;
        public static final int calibrate_anim_39 = 2130837537;
        public static final int calibrate_anim_4 = 2130837538;
        public static final int calibrate_anim_40 = 2130837539;
        public static final int calibrate_anim_41 = 2130837540;
        public static final int calibrate_anim_42 = 2130837541;
        public static final int calibrate_anim_43 = 2130837542;
        public static final int calibrate_anim_44 = 2130837543;
        public static final int calibrate_anim_45 = 2130837544;
        public static final int calibrate_anim_46 = 2130837545;
        public static final int calibrate_anim_47 = 2130837546;
        public static final int calibrate_anim_48 = 2130837547;
        public static final int calibrate_anim_49 = 2130837548;
        public static final int calibrate_anim_5 = 2130837549;
        public static final int calibrate_anim_6 = 2130837550;
        public static final int calibrate_anim_7 = 2130837551;
        public static final int calibrate_anim_8 = 2130837552;
        public static final int calibrate_anim_9 = 2130837553;
        public static final int calibrate_anim_open_0 = 2130837554;
        public static final int calibrate_anim_open_1 = 2130837555;
        public static final int calibrate_anim_open_10 = 2130837556;
        public static final int calibrate_anim_open_11 = 2130837557;
        public static final int calibrate_anim_open_12 = 2130837558;
        public static final int calibrate_anim_open_13 = 2130837559;
        public static final int calibrate_anim_open_14 = 2130837560;
        public static final int calibrate_anim_open_15 = 2130837561;
        public static final int calibrate_anim_open_16 = 2130837562;
        public static final int calibrate_anim_open_17 = 2130837563;
        public static final int calibrate_anim_open_18 = 2130837564;
        public static final int calibrate_anim_open_19 = 2130837565;
        public static final int calibrate_anim_open_2 = 2130837566;
        public static final int calibrate_anim_open_20 = 2130837567;
        public static final int calibrate_anim_open_21 = 2130837568;
        public static final int calibrate_anim_open_22 = 2130837569;
        public static final int calibrate_anim_open_23 = 2130837570;
        public static final int calibrate_anim_open_24 = 2130837571;
        public static final int calibrate_anim_open_25 = 2130837572;
        public static final int calibrate_anim_open_26 = 2130837573;
        public static final int calibrate_anim_open_27 = 2130837574;
        public static final int calibrate_anim_open_28 = 2130837575;
        public static final int calibrate_anim_open_29 = 2130837576;
        public static final int calibrate_anim_open_3 = 2130837577;
        public static final int calibrate_anim_open_30 = 2130837578;
        public static final int calibrate_anim_open_31 = 2130837579;
        public static final int calibrate_anim_open_32 = 2130837580;
        public static final int calibrate_anim_open_33 = 2130837581;
        public static final int calibrate_anim_open_34 = 2130837582;
        public static final int calibrate_anim_open_35 = 2130837583;
        public static final int calibrate_anim_open_36 = 2130837584;
        public static final int calibrate_anim_open_37 = 2130837585;
        public static final int calibrate_anim_open_38 = 2130837586;
        public static final int calibrate_anim_open_39 = 2130837587;
        public static final int calibrate_anim_open_4 = 2130837588;
        public static final int calibrate_anim_open_40 = 2130837589;
        public static final int calibrate_anim_open_41 = 2130837590;
        public static final int calibrate_anim_open_42 = 2130837591;
        public static final int calibrate_anim_open_43 = 2130837592;
        public static final int calibrate_anim_open_44 = 2130837593;
        public static final int calibrate_anim_open_45 = 2130837594;
        public static final int calibrate_anim_open_46 = 2130837595;
        public static final int calibrate_anim_open_47 = 2130837596;
        public static final int calibrate_anim_open_48 = 2130837597;
        public static final int calibrate_anim_open_49 = 2130837598;
        public static final int calibrate_anim_open_5 = 2130837599;
        public static final int calibrate_anim_open_6 = 2130837600;
        public static final int calibrate_anim_open_7 = 2130837601;
        public static final int calibrate_anim_open_8 = 2130837602;
        public static final int calibrate_anim_open_9 = 2130837603;
        public static final int icon = 2130837604;
    }

    public static final class layout {
        public static final int compass_calibrate_example = 2130903040;
    }

    public static final class anim {
        public static final int calibrate_anim = 2130968576;
        public static final int calibrate_anim_open = 2130968577;
    }

    public static final class id {
        public static final int calibrate_anim = 2131099651;
        public static final int cancel_button = 2131099650;
        public static final int inst_text = 2131099648;
        public static final int start_button = 2131099649;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int calibrator__otherface_button = 2131034120;
        public static final int calibrator_ani_inst = 2131034124;
        public static final int calibrator_done_quit_inst = 2131034122;
        public static final int calibrator_face_title = 2131034115;
        public static final int calibrator_fail_message = 2131034123;
        public static final int calibrator_horizontal_inst = 2131034116;
        public static final int calibrator_inst = 2131034114;
        public static final int calibrator_inst_title = 2131034113;
        public static final int calibrator_quit_button = 2131034121;
        public static final int calibrator_quit_inst = 2131034118;
        public static final int calibrator_start_button = 2131034119;
        public static final int calibrator_vertical_inst = 2131034117;
    }

    public static final class attr {
    }
}
