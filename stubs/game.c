/* Stand-in for the engine's native library "game", which Airfight's static block loads: it holds
 * no code, so that the Java layer can start without the engine. */
