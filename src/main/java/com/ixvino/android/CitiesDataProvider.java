/*
 * Looks up hard-coded latitude and longitude pairs by city name, using two static maps that share
 * the same keys. Constructing an instance fills both maps, and the two getters then read them.
 * Because the maps are static, every instance sees the same data. Creating more instances only
 * rewrites the same keys with the same values, so no duplicates build up. A lookup finds data only
 * after at least one instance has been constructed somewhere in the process.
 */
package com.ixvino.android;

import java.util.HashMap;

public class CitiesDataProvider {
	/**
	 * Latitude per city name, in decimal degrees. It is static, so all instances share it and it
	 * outlives any one of them; it stays empty until the constructor runs.
	 */
	private static HashMap<String, Double> citiesLatitudes = new HashMap<String, Double>();
	/**
	 * Longitude per city name, keyed exactly like citiesLatitudes, so a name found in one map is
	 * also found in the other.
	 */
	private static HashMap<String, Double> citiesLongitudes = new HashMap<String, Double>();
			
	/**
	 * Each construction reruns the full fill of both static maps. HashMap.put replaces the value
	 * for an existing key, so the maps keep the same size however many instances are made.
	 */
	public CitiesDataProvider() {
		initCitiesLocationsData();
	}
	
	/**
	 * Adds each city twice, once to each map, under the identical string key. HashMap matches keys
	 * exactly, so the spelling, case, hyphens and spaces in these literals define the names
	 * callers must pass. To add a city, put both its latitude and its longitude here under the
	 * same key; otherwise one getter returns a value while the other returns null.
	 */
	private void initCitiesLocationsData() {
		citiesLatitudes.put("Douala", 4.059187);
		citiesLongitudes.put("Douala", 9.711339);
		citiesLatitudes.put("Dschang", 5.450127);
		citiesLongitudes.put("Dschang", 10.065267);
		citiesLatitudes.put("Yaounde", 3.866267);
		citiesLongitudes.put("Yaounde", 11.515381);		
		citiesLatitudes.put("Abo", 4.238910);
		citiesLongitudes.put("Abo", 9.721413);
		citiesLatitudes.put("Abong-Mbang", 3.986020);
		citiesLongitudes.put("Abong-Mbang", 13.174396);
		citiesLatitudes.put("Akonolinga", 3.784952);
		citiesLongitudes.put("Akonolinga", 12.249398);
		citiesLatitudes.put("Ambam", 2.386176);
		citiesLongitudes.put("Ambam", 11.266122);
		citiesLatitudes.put("Awae", 3.901248);
		citiesLongitudes.put("Awae", 11.880548);		
		citiesLatitudes.put("Bafang", 5.159163);
		citiesLongitudes.put("Bafang", 10.179856);
		citiesLatitudes.put("Bafia", 4.751539);
		citiesLongitudes.put("Bafia", 11.230835);		
		citiesLatitudes.put("Bafoussam", 5.4786162);
		citiesLongitudes.put("Bafoussam", 10.417090);		
		citiesLatitudes.put("Bafut", 6.083887);
		citiesLongitudes.put("Bafut", 10.128865);
		citiesLatitudes.put("Bali", 5.888225);
		citiesLongitudes.put("Bali", 10.011043);
		citiesLatitudes.put("Bamenda", 5.953824);
		citiesLongitudes.put("Bamenda", 10.150419);
		citiesLatitudes.put("Bandjoun", 5.375270);
		citiesLongitudes.put("Bandjoun", 10.411041);
		citiesLatitudes.put("Bangangte", 5.140399);
		citiesLongitudes.put("Bangangte", 10.523998);
		citiesLatitudes.put("Bangou", 5.200236);
		citiesLongitudes.put("Bangou", 10.383323);
		citiesLatitudes.put("Bangoua", 5.121037);
		citiesLongitudes.put("Bangoua", 10.096407);
		citiesLatitudes.put("Banyo", 6.751257);
		citiesLongitudes.put("Banyo", 11.810896);
		citiesLatitudes.put("Batouri", 4.433851);
		citiesLongitudes.put("Batouri", 14.366745);
		citiesLatitudes.put("Belabo", 4.934218);
		citiesLongitudes.put("Belabo", 13.300102);
		citiesLatitudes.put("Bertoua", 4.576596);
		citiesLongitudes.put("Bertoua", 13.684494);
		citiesLatitudes.put("Bogo", 10.735248);
		citiesLongitudes.put("Bogo", 14.600215);		
		citiesLatitudes.put("Buea", 4.155685);
		citiesLongitudes.put("Buea", 9.231473);
		citiesLatitudes.put("Ebolowa", 2.919297);
		citiesLongitudes.put("Ebolowa", 11.151674);		
		citiesLatitudes.put("Edea", 3.800968);
		citiesLongitudes.put("Edea", 10.133507);
		citiesLatitudes.put("Ekondo-Titi", 4.602391);
		citiesLongitudes.put("Ekondo-Titi", 9.038951);
		citiesLatitudes.put("Eseka", 3.641060);
		citiesLongitudes.put("Eseka", 10.774105);
		citiesLatitudes.put("Figuil", 9.763874);
		citiesLongitudes.put("Figuil", 13.963748);
		citiesLatitudes.put("Foumban", 5.731631);
		citiesLongitudes.put("Foumban", 10.900129);		
		citiesLatitudes.put("Foumbot", 5.510741);
		citiesLongitudes.put("Foumbot", 10.635867);
		citiesLatitudes.put("Garoua", 9.300822);
		citiesLongitudes.put("Garoua", 13.400095);
		// The key contains a space, so only "Garoua Boulai" with that exact spacing finds this
		// entry.
		citiesLatitudes.put("Garoua Boulai", 5.888364);
		citiesLongitudes.put("Garoua Boulai", 14.551084);		
		citiesLatitudes.put("Guider", 9.931928);
		citiesLongitudes.put("Guider", 13.947269);
		citiesLatitudes.put("Guidiguis", 10.132976);
		citiesLongitudes.put("Guidiguis", 14.710668);
		citiesLatitudes.put("Kaele", 10.110078);
		citiesLongitudes.put("Kaele", 14.445376);
		citiesLatitudes.put("Kekem", 5.154633);
		citiesLongitudes.put("Kekem", 10.019689);
		citiesLatitudes.put("Kousseri", 12.085317);
		citiesLongitudes.put("Kousseri", 15.033231);		
		citiesLatitudes.put("Kribi", 2.935969);
		citiesLongitudes.put("Kribi", 9.910305);
		citiesLatitudes.put("Kumba", 4.637852);
		citiesLongitudes.put("Kumba", 9.444709);
		citiesLatitudes.put("Kumbo", 6.209120);
		citiesLongitudes.put("Kumbo", 10.689007);
		citiesLatitudes.put("Lagdo", 9.061203);
		citiesLongitudes.put("Lagdo", 13.662504);
		citiesLatitudes.put("Limbe", 4.023029);
		citiesLongitudes.put("Limbe", 9.195489);		
		citiesLatitudes.put("Loum", 4.718542);
		citiesLongitudes.put("Loum", 9.730064);
		citiesLatitudes.put("Maga", 10.851683);
		citiesLongitudes.put("Maga", 14.950404);
		citiesLatitudes.put("Magba", 5.969424);
		citiesLongitudes.put("Magba", 11.226296);
		citiesLatitudes.put("Manjo", 4.848016);
		citiesLongitudes.put("Manjo", 9.822192);
		citiesLatitudes.put("Maroua", 10.590759);
		citiesLongitudes.put("Maroua", 14.320321);
		citiesLatitudes.put("Mbalmayo", 3.516441);
		citiesLongitudes.put("Mbalmayo", 11.499635);		
		citiesLatitudes.put("Mbandjock", 4.450859);
		citiesLongitudes.put("Mbandjock", 11.899860);
		citiesLatitudes.put("Mbanga", 4.494884);
		citiesLongitudes.put("Mbanga", 9.565387);
		citiesLatitudes.put("Mbouda", 5.626535);
		citiesLongitudes.put("Mbouda", 10.253438);
		citiesLatitudes.put("Meiganga", 6.525970);
		citiesLongitudes.put("Meiganga", 14.284601);
		citiesLatitudes.put("Melong", 5.123302);
		citiesLongitudes.put("Melong", 9.952215);
		citiesLatitudes.put("Mokolo", 10.741741);
		citiesLongitudes.put("Mokolo", 13.800359);
		citiesLatitudes.put("Mora", 11.047775);
		citiesLongitudes.put("Mora", 14.145827);
		citiesLatitudes.put("Mutengene", 4.090216);
		citiesLongitudes.put("Mutengene", 9.314640);
		citiesLatitudes.put("Muyuka", 4.292320);
		citiesLongitudes.put("Muyuka", 9.414754);
		citiesLatitudes.put("Nanga-Eboko", 4.666767);
		citiesLongitudes.put("Nanga-Eboko", 12.370405);
		citiesLatitudes.put("Ndop", 5.984192);
		citiesLongitudes.put("Ndop", 10.361452);
		citiesLatitudes.put("Ngaoundal", 6.465251);
		citiesLongitudes.put("Ngaoundal", 13.272829);
		citiesLatitudes.put("Ngaoundere", 7.320882);
		citiesLongitudes.put("Ngaoundere", 13.588622);
		citiesLatitudes.put("Njombe-Penja", 4.645081);
		citiesLongitudes.put("Njombe-Penja", 9.681247);
		citiesLatitudes.put("Nkambe", 6.591116);
		citiesLongitudes.put("Nkambe", 10.681357);
		citiesLatitudes.put("Nkongsamba", 4.957178);
		citiesLongitudes.put("Nkongsamba", 9.936268);
		citiesLatitudes.put("Nkoteng", 4.540747);
		citiesLongitudes.put("Nkoteng", 12.020230);
		citiesLatitudes.put("Obala", 4.167349);
		citiesLongitudes.put("Obala", 11.532354);
		citiesLatitudes.put("Oku", 6.249840);
		citiesLongitudes.put("Oku", 10.418619);
		citiesLatitudes.put("Pitoa", 9.386022);
		citiesLongitudes.put("Pitoa", 13.501375);		
		citiesLatitudes.put("Sangmelima", 2.937726);
		citiesLongitudes.put("Sangmelima", 11.983309);
		citiesLatitudes.put("Soa", 3.985335);
		citiesLongitudes.put("Soa", 11.599817);		
		citiesLatitudes.put("Tcheboa", 9.030645);
		citiesLongitudes.put("Tcheboa", 13.188436);
		citiesLatitudes.put("Tiko", 4.076946);
		citiesLongitudes.put("Tiko", 9.360080);
		citiesLatitudes.put("Tombel", 4.747304);
		citiesLongitudes.put("Tombel", 9.670494);
		citiesLatitudes.put("Touboro", 7.769505);
		citiesLongitudes.put("Touboro", 15.353036);		
		citiesLatitudes.put("Wum", 6.393607);
		citiesLongitudes.put("Wum", 10.073576);
		citiesLatitudes.put("Yagoua", 10.344895);
		citiesLongitudes.put("Yagoua", 15.240340);		
	}
	
	/**
	 * Returns the stored latitude, or null when the name is not a key. That happens with a
	 * different case, such as "douala" instead of "Douala", or with any lookup made before a
	 * constructor has run. Unboxing that null into a primitive double throws NullPointerException.
	 * Example: getCityLatitude("Douala") returns 4.059187.
	 */
	public Double getCityLatitude(String cityName) {
		return citiesLatitudes.get(cityName);
	}
	
	/**
	 * Same lookup against the longitude map: getCityLongitude("Douala") returns 9.711339, and an
	 * unknown name returns null.
	 */
	public Double getCityLongitude(String cityName) {
		return citiesLongitudes.get(cityName);
	}
}
