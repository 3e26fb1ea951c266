/*
 * Makes a deep copy by writing an object to a byte array with Java serialization and reading it
 * back.
 */
package com.obsavel.videoeditor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class SerializationUtil {
	public static Object deepCopy(Object object) {
		Object cloned = null;
		try {
			// 序列化
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			// Every object in the graph must be Serializable. Otherwise writeObject throws an
			// IOException, which is printed, and null is returned, as it is for any read failure.
			oo.writeObject(object);
			// 反序列化
			ByteArrayInputStream bi = new ByteArrayInputStream(
					bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			// 返回生成的新对象
			cloned = oi.readObject();
			bo.close();
			oo.close();
			bi.close();
			oi.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cloned;
	}
}
