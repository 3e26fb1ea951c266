/*
 * Hands out view ids from one shared atomic counter, retrying compare-and-set so that concurrent
 * callers get distinct values.
 */
package nativesdk.ad.appwall.widget;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

		private static final AtomicInteger nextId = new AtomicInteger(1);

		/**
		 * Generate viewId, Range[1 ~ 0xFFFFFF]
		 */
		public static int generateId() 
		{
			int result, i;
			do 
			{
				result = nextId.get();
				i= result+1;
				// After 0xFFFFFF the counter wraps back to 1.
				i = i > 0xFFFFFF ? 1:i;
			} 
			while ( !nextId.compareAndSet(result, i));
			return result;
		}

}
