/*
 * Empty interface with no members or behaviour of its own.
 */
package com.obsavel.videoeditor.tool;

public interface ToolMarker {

}
