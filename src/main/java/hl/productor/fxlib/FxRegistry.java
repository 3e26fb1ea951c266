package hl.productor.fxlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

// Keeps the GL objects alive in the app and creates those not yet ready on the GL thread.
public class FxRegistry {
	static final Set<Object> objects = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

	public static void register(Object obj) {
		objects.add(obj);
	}

	public static void refresh() {
		ArrayList<Object> list;
		synchronized (objects) {
			list = new ArrayList<Object>(objects);
		}
		for (Object obj : list) {
			if (obj instanceof Finishable && !((Finishable) obj).isReady()) {
				((Finishable) obj).prepare();
			}
		}
	}

	public static void releaseAll() {
		objects.clear();
	}

	public static void reset() {
		objects.clear();
	}
}
