/*
 * Holds one region with its list of cities, each with its own list of areas. The nested classes
 * are non-static inner classes, so creating one needs an enclosing instance.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class AddressSelectData {
    public String region_id;
	public String region_name;
	public ArrayList<CityAddress> city;

	public class CityAddress {
		public String region_id;
		public String region_name;
		public String provincecode;
		public ArrayList<AreaAddress> area;
	}
	public class AreaAddress{
	    public String region_id;
	    public String region_name;
    }
}
