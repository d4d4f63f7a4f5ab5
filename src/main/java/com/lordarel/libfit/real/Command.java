package com.lordarel.libfit.real;

/**
 * Each constant holds the one-byte code that opens a request to the device.
 */
enum Command {
    // работаем с байтами.
    WRITE_SECONDS(new byte[]{0x03}), // 03  — запись секунд;
    WRITE_MINUTES(new byte[]{0x02}), // 02  — запись минут;
    WRITE_HOURS(new byte[]{0x01}), // 01  — запись часов;
    WRITE_TIME_ZONE(new byte[]{0x0F}), // 0F — запись часового пояса;
    WRITE_FLAG_1(new byte[]{0x0C}), // 0C — запись FLAG_1
    WRITE_FLAG_2(new byte[]{0x0E}), // 0E — запись FLAG_2
    READ_FLAG_2(new byte[]{0x72}), // 72 — прочитать состояние FLAG_2
    WRITE_BRIGHTNESS(new byte[]{0x07}), // 07 — запись яркости
    WRITE_COLOR_RED(new byte[]{0x09}), // 09 — запись красного
    WRITE_COLOR_GREEN(new byte[]{0x0A}), // 0A — запись зелёного
    WRITE_COLOR_BLUE(new byte[]{0x0B}), // 0B — запись синего
    WRITE_FLAME_PERIOD(new byte[]{0x12}), // 12 — записать период анимации эффекта огня
    READ_FLAME_PERIOD(new byte[]{0x76}), // 76 — прочитать период анимации эффекта огня

    WRITE_FLAME_RANGE(new byte[]{0x11}), // 11 — записать диапазон эффекта огня
    READ_FLAME_RANGE(new byte[]{0x75}), // 75 — прочитать диапазон эффекта огня
    /**
     * The cast is needed because 0xCD is 205, which is above the byte range, so it is stored as
     * -51.
     */
    READ_PACK_ALL(new byte[]{(byte) 0xCD}), // CD — прочитать всё одним пакетом
    READ_VERSION(new byte[]{0x74}); // 74 — прочитать версию устройства

    private final byte[] code;

    Command(byte[] code) {
        this.code = code;
    }

    /**
     * This returns the enum's own array, so a caller that changes it changes the code for every
     * later request.
     */
    public byte[] getCode() {
        return code;
    }
}
