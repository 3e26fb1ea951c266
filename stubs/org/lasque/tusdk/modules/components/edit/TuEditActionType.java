// Stand-in for TuSDK's edit module kinds (those the app disables).
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeSticker, TypeSkin
}
