// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player.
package net.minecraft;

public class class_746 {
    private final String name;

    public class_746(String name) { this.name = name; }

    public class_2561 method_5477() { return class_2561.method_43470(name); }
}
