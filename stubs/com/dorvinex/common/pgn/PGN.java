package com.dorvinex.common.pgn;

/**
 * Stand-in for the common library's PGN record: tag pairs and movetext as PGN text. A tag left
 * unset or empty keeps PGN's default.
 */
public class PGN {

    public String event;
    public String site;
    public String date;
    public String white;
    public String whiteElo;
    public String black;
    public String blackElo;
    public String result;
    public String gameMoves;

    private static void tag(StringBuilder sb, String name, String value, String unset) {
        sb.append('[').append(name).append(" \"")
                .append(value == null || value.isEmpty() ? unset : value).append("\"]\n");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        tag(sb, "Event", event, "?");
        tag(sb, "Site", site, "?");
        tag(sb, "Date", date, "????.??.??");
        tag(sb, "Round", null, "?");
        tag(sb, "White", white, "?");
        tag(sb, "Black", black, "?");
        tag(sb, "Result", result, "*");
        tag(sb, "WhiteElo", whiteElo, "-");
        tag(sb, "BlackElo", blackElo, "-");
        sb.append('\n');
        if (gameMoves != null)
            sb.append(gameMoves).append(' ');
        return sb.append(result == null || result.isEmpty() ? "*" : result).append('\n').toString();
    }
}
