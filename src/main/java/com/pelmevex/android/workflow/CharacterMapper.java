/*
 * Returns a copy of the value in which each character from the set is replaced by the replacement
 * text, leaving other characters as they are.
 */
package com.pelmevex.android.workflow;

/**
 * Replaces each of a set of characters in a value with one replacement text.
 */
public class CharacterMapper {

    private final String characters;
    private final String replacement;

    public CharacterMapper(String characters, String replacement) {
        this.characters = characters;
        this.replacement = replacement;
    }

    public String replace(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Example: characters ";=" with "_" turn "a=b;c" into "a_b_c"; a longer or empty
            // replacement changes the length.
            if (characters.indexOf(c) >= 0) {
                out.append(replacement);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
