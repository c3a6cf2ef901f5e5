/*
 * A list of popularity items with an added Success flag.
 */
package com.evlerio.android.wave.util;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class PopularityList extends ArrayList<PopularityItem>{
	public boolean Success;
}
