// Stand-in for Minecraft's ConstantFloat: a float that always samples to the same value.
package net.minecraft.util.valueproviders;

public class ConstantFloat {
    private final float value;

    private ConstantFloat(float value) {
        this.value = value;
    }

    /** of */
    public static ConstantFloat m_146458_(float value) {
        return new ConstantFloat(value);
    }

    public float getValue() {
        return value;
    }
}
