/*
 * Lists weather parameters, each tied to a fixed number from 1 to 14. getEcanParam maps a number
 * back to its constant by scanning every value and returns null when none matches.
 */
package com.belvarel.clients.ecan;

public enum EcanParams {

	Temperature(1), 
	DewPoint(2), 
	RelativeHumidity(3),
	WindDirection(4), 
	WindSpeed(5), 
	WindGust(6),
	HourlyPrecip(7), 
	AirPressure(8), 
	Hr6Precip(9), 
	Hr24Precip(10), 
	Hr24MaxTemp(11), 
	Hr24MinTemp(12), 
	GroundState(13), 
	GroundSnow(14);
	

	int param_number;

	EcanParams(int pnumber){
		this.param_number = pnumber;
	}

	public int getPNum(){
		return param_number;
	}


	public static EcanParams getEcanParam(int pnumber){

		for(EcanParams e : EcanParams.values()){
			if(pnumber == e.param_number){
				return e;
			}
		}

		return null;

	}
}
