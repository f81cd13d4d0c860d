/*
 * Contract for a pool that reports its element type, hands out objects through get, reports a size
 * and offers a recycle operation.
 */
package pool;

public interface ObjectPool {

	/**
	 * 呼出對象類型
	 */
	Class getType();
	
	Object get();
	
	int getSize();

	void recycle();
}
