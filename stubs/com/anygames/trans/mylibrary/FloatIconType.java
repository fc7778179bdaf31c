// Stand-in for the helper library's com.anygames.trans.mylibrary.FloatIconType.
package com.anygames.trans.mylibrary;

public enum FloatIconType {
    TYPE_WUDI
}
