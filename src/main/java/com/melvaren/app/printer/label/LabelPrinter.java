package com.melvaren.app.printer.label;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 组装一张或多张标签的TSPL指令: 纸张设置, 每张标签以begin开始, 写字, print打印, 最后finish.
 * 指令由 LabelEncoder.toPrinterBytes 编码后发送.
 */
public class LabelPrinter {

    /** 出纸方向 */
    public enum Direction {
        FORWARD(0), BACKWARD(1);

        final int value;

        Direction(int value) {
            this.value = value;
        }
    }

    /** 镜像 */
    public enum FontStyle {
        NORMAL(0), MIRROR(1);

        final int value;

        FontStyle(int value) {
            this.value = value;
        }
    }

    /** 字体语言 */
    public enum Language {
        ENGLISH("3"), SIMPLIFIED_CHINESE("TSS24.BF2");

        final String font;

        Language(String font) {
            this.font = font;
        }
    }

    /** 文字旋转角度 */
    public enum Rotation {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        final int value;

        Rotation(int value) {
            this.value = value;
        }
    }

    /** 文字放大倍数 */
    public enum Multiplier {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4);

        final int value;

        Multiplier(int value) {
            this.value = value;
        }
    }

    private final List<String> commands = new ArrayList<>();

    /** 标签宽高, 毫米 */
    public void setSize(int widthMm, int heightMm) {
        commands.add(String.format(Locale.US, "SIZE %d mm,%d mm", widthMm, heightMm));
    }

    /** 打印速度, 英寸/秒 */
    public void setSpeed(int speed) {
        commands.add(String.format(Locale.US, "SPEED %d", speed));
    }

    public void setDirection(Direction direction, FontStyle style) {
        commands.add(String.format(Locale.US, "DIRECTION %d,%d", direction.value, style.value));
    }

    /** 标签的起始点, 点 */
    public void setOrigin(int x, int y) {
        commands.add(String.format(Locale.US, "REFERENCE %d,%d", x, y));
    }

    /** 打印后撕纸位置 */
    public void setTear(LabelEncoder.Switch tear) {
        commands.add("SET TEAR " + tear.value);
    }

    /** 开始一张新标签(清空缓冲) */
    public void begin() {
        commands.add("CLS");
    }

    public void drawText(int x, int y, Language language, Rotation rotation, Multiplier xMultiplier,
                         Multiplier yMultiplier, String text) {
        commands.add(String.format(Locale.US, "TEXT %d,%d,\"%s\",%d,%d,%d,%s", x, y, language.font,
                rotation.value, xMultiplier.value, yMultiplier.value, LabelEncoder.quote(text)));
    }

    /** 打印当前标签: sets 组, 每组 copies 份 */
    public void print(int sets, int copies) {
        commands.add(String.format(Locale.US, "PRINT %d,%d", sets, copies));
    }

    /** 全部打印完后蜂鸣提示: 音量, 时长 */
    public void finish(int level, int interval) {
        commands.add(String.format(Locale.US, "SOUND %d,%d", level, interval));
    }

    public List<String> getCommands() {
        return commands;
    }
}
