/*
 * Holds the field and 25 teams, with logins G0 to G24, in static fields that every new instance
 * overwrites, and counts or updates the teams that are active.
 */
package sim;

/**
 * La classe World
 */
public class World {
	public static Field field;
	public static Team[] team;
	public World() {
		field = new Field();
		team = new Team[25];
		for(int i = 0; i < team.length; i++)
			team[i] = new Team(new StringBuffer("G").append(i).toString());
	}
	public static void finish(PhysBardo b) {
	}
	public static int getActiveTeams() {
		int i = 0;
		// Unlike update, this assumes every slot is filled.
		for(int t = 0; t < team.length; t++)
			if(team[t].active)
				i++;
		return i;
	}
	public static void main(String[] args) {
		World world = new World();
		System.out.println(world);
	}
	public static void update() {
		if(team != null) {
			for(int t = 0; t < team.length; t++) {
				if(team[t] != null)
					if(team[t].active)
						team[t].update();
			}
		}
	}
}
