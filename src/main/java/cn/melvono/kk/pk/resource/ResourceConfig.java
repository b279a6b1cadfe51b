/*
 * Holds one mutable base path, initialized from the string table.
 */
package cn.melvono.kk.pk.resource;

import cn.melvono.config.strings.StringTable;

public class ResourceConfig {

	public static String basePath = StringTable.encodedString17;

}
