// Stand-in for Minecraft's PostEffectProcessor (class_279): a named post effect and its uniforms.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_279 implements AutoCloseable {
    private final String name;
    private final Map<String, Float> uniforms = new HashMap<>();

    public class_279(String name) {
        this.name = name;
    }

    public String method_1260() { // getName
        return name;
    }

    /** render(tickDelta). */
    public void method_1258(float tickDelta) {
    }

    /** setUniforms(name, value). */
    public void method_57799(String uniform, float value) {
        uniforms.put(uniform, value);
    }

    public Float uniform(String uniform) {
        return uniforms.get(uniform);
    }

    @Override
    public void close() {
    }
}
