/*
 * Wraps an array of PlayerCoordinates for a map reply; CustomTypesImpl sends the array's length
 * and then each element.
 */
package org.fenvifen.games.demonstrator;

public class MapResponse
{
    // ---------------------------------------------------------------
    // --------------------- Instance variables ----------------------
    // ---------------------------------------------------------------

    private PlayerCoordinates[] playerCoordinates;

    // ---------------------------------------------------------------
    // ----------------------- Public methods ------------------------
    // ---------------------------------------------------------------

    public PlayerCoordinates[] getPlayerCoordinates()
    {
        return playerCoordinates;
    }

    /**
     * Keeps the array reference as given with no copy, so later changes to the caller's array show
     * through.
     */
    public void setPlayerCoordinates(PlayerCoordinates[] newPlayerCoordinates)
    {
        playerCoordinates = newPlayerCoordinates;
    }

}
