// Stand-in for the platform's MetadataServiceHelper: an entity is routed by its app prefix, such as "cas".
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

	public static MainEntityType getDataEntityType(String number) {
		return new MainEntityType(number.substring(0, number.indexOf('_')));
	}
}
