package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** The project of the "add clips" flow as kept in a draft (DraftBoxEntity). */
public class ProjectDatabase implements Serializable {
	private static final long serialVersionUID = 1L;
}
