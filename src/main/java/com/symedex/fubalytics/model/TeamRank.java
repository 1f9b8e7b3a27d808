/*
 * Holds one entry of the server's team_ranks lookup list, with its timestamps kept as the server's
 * text.
 */
package com.symedex.fubalytics.model;

public class TeamRank {
    private int id;
    private String name;
    /**
     * LookupSync reads this with optString("pos", null), so it is null when the server leaves the
     * field out, while id, name and timestamps are required.
     */
    private String pos;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
