// Stand-in for the platform's DataEntityBase: an entity with a primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

	public abstract Object getPkValue();
}
