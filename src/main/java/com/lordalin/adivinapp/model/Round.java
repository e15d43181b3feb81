/*
 * Records a round's number and both players' coin counts for Match.rounds; the empty constructor
 * lets libGDX Json rebuild it when a match is read back.
 */
package com.lordalin.adivinapp.model;

public class Round {

	public int number;
	public int myCoins;
	public int oppCoins;
	
	public Round(){}
	
	public Round(int number, int myPoints, int oppPoints){
		this.number = number;
		this.myCoins = myPoints;
		this.oppCoins = oppPoints;
	}
	
	public String toString(){
		return "Round: " + number + ", My coins: " + myCoins + ", Opponent coins: " + oppCoins;
	}
}
