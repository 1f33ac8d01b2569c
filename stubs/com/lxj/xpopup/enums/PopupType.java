// Stand-in for XPopup (com.lxj.xpopup): the kind of popup; Center puts it in the middle of the screen.
package com.lxj.xpopup.enums;

public enum PopupType { Center }
