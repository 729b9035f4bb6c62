// Stand-in for FTB Teams' API entry point: the team manager of the running server.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
	private static final API INSTANCE = new API() {
		@Override
		public boolean isManagerLoaded() {
			return manager != null;
		}

		@Override
		public TeamManager getManager() {
			return manager;
		}
	};

	private static TeamManager manager;

	private FTBTeamsAPI() {
	}

	public static API api() {
		return INSTANCE;
	}

	/** The server sets the manager when it starts with FTB Teams, and clears it when it stops. */
	public static void setManager(final TeamManager teamManager) {
		manager = teamManager;
	}

	public interface API {
		boolean isManagerLoaded();

		TeamManager getManager();
	}
}
