/*
 * Eight constants, with NONE the only one that stands for no open tool.
 */
package com.weltario.psd.module;

/**
 * The tool the editor has open; NONE when the photo is shown alone.
 */
public enum Module {
    NONE, AI_BEAUTY, AI_STYLE, AI_BACKGROUND, FILTER, TEXT, COLORED, DRIP
}
