package com.melvaren.app.helper.sound;

import com.melvaren.app.module.resource.R;

/**
 * 声音 ids。
 */
public class SoundIds {

    /**
     * 获取扫描二维码音乐。
     *
     * @return 扫描二维码音乐 id。
     */
    public static int getScanQrCodeSoundId() {
        // This is a raw resource id to pass to the SoundPlayer constructor, not a SoundPool sample
        // id.
        return R.raw.scan_qr_code_sound;
    }

    /**
     * 获取切换门店提示音 id。
     *
     * @return 切换门店提示音 id。
     */
    public static int getSwitchStoreSoundId() {
        return R.raw.switch_store_sound;
    }

}
