// Stand-in for Minecraft's Perspective (class_5498).
package net.minecraft;

public enum class_5498 {
    field_26664, // FIRST_PERSON
    field_26665, // THIRD_PERSON_BACK
    field_26666; // THIRD_PERSON_FRONT

    public boolean method_31034() { // isFirstPerson
        return this == field_26664;
    }
}
