/*
 * Maps the names of mipmap image resources to integer ids that share the upper half 0x7f0c, so
 * callers can refer to each image by name. Its values rise in the same order as the names, but
 * they are spread thinly over the range.
 */
package com.lorretec.support;

public final class R$mipmap {
    /**
     * The low part starts at 0x0000 here, and the next field jumps to 0x0002. No field has the
     * value in between.
     */
    public static final int ad_close = 0x7f0c0000;
    public static final int beizi_icon_arrow_fold = 0x7f0c0002;
    public static final int beizi_icon_arrow_unfold = 0x7f0c0003;
    public static final int beizi_icon_close = 0x7f0c0004;
    public static final int beizi_icon_download = 0x7f0c0005;
    /**
     * The values jump from 0x05 to 0x99 here, so a field's position in this list does not give its
     * id.
     */
    public static final int klevin_apkdownloader_notification_pause_gray_icon = 0x7f0c0099;
    public static final int klevin_apkdownloader_notification_pause_icon = 0x7f0c009a;
    public static final int klevin_apkdownloader_notification_restart_gray_icon = 0x7f0c009b;
    public static final int klevin_apkdownloader_notification_restart_icon = 0x7f0c009c;
    public static final int klevin_apkdownloader_notification_small_icon = 0x7f0c009d;
    public static final int klevin_arrow_right_1 = 0x7f0c009e;
    public static final int klevin_close_icon = 0x7f0c009f;
    public static final int klevin_dialog_close = 0x7f0c00a0;
    public static final int klevin_landingpage_back = 0x7f0c00a1;
    public static final int klevin_landingpage_close = 0x7f0c00a2;
    public static final int klevin_landingpage_share = 0x7f0c00a3;
    public static final int klevin_loading = 0x7f0c00a4;
    public static final int klevin_logo_nobg = 0x7f0c00a5;
    public static final int klevin_mute_off = 0x7f0c00a6;
    public static final int klevin_mute_on = 0x7f0c00a7;
    public static final int klevin_nativeexpress_close = 0x7f0c00a8;
    public static final int klevin_page_back_1 = 0x7f0c00a9;
    public static final int klevin_reward_close = 0x7f0c00aa;
    public static final int klevin_reward_interaction_close = 0x7f0c00ab;
    public static final int klevin_slide_action = 0x7f0c00ac;
    public static final int klevin_video_pause = 0x7f0c00ad;
    public static final int klevin_video_resume = 0x7f0c00ae;
    /**
     * Values jump again, from 0xae to 0xef. The next field then moves on to 0xf6, which shows the
     * ids are sparse right up to the end.
     */
    public static final int trans_logo = 0x7f0c00ef;
    public static final int xy_fock = 0x7f0c00f6;
    public static final int y_close = 0x7f0c00f7;
}
