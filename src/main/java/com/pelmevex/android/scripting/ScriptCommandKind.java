package com.pelmevex.android.scripting;

/**
 * What a command from the ad page asks of a registered type.
 */
public enum ScriptCommandKind {
    Create,
    GetProperty,
    SetProperty,
    Method,
    Destroy
}
