/*
 * A serializable value holding a player's id, name and balance; only the id has a getter, and
 * toString prints all three on separate lines.
 */
package blackjack.ejb;

import java.io.Serializable;

/**
 * A player's profile as the client sees it
 */

public class PlayerInfo implements Serializable {
	private String id;
	private String name;
	private Integer balance;

	public PlayerInfo(String id, String name, Integer balance)
	{
		this.id = id;
		this.name = name;
		this.balance = balance;
	}

	public String getId()
	{
		return id;
	}

	public String toString()
	{
		return "ID: " + id + "\nName: " + name + "\nBalance: " + balance;
	}
}
