// Stand-in for XPopup (com.lxj.xpopup): where a popup opens relative to its anchor view.
package com.lxj.xpopup.enums;

public enum PopupPosition { Bottom }
