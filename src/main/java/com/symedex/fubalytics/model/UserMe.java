/*
 * Holds one user's account fields as plain values, with a getter and setter for each and no checks
 * or conversion. Timestamps, URLs and tokens stay as raw strings. Several ids are boxed Integers
 * so they can be null, unlike the int ids, which read 0 when never set.
 */
package com.symedex.fubalytics.model;

public class UserMe {
    /**
     * Int ids default to 0 when never set, so 0 cannot be told apart from an absent value.
     */
    private int address_id;
    /**
     * Tokens are held as plain Strings and returned unchanged by their getters.
     */
    private String invitation_token;
    /**
     * Both payment URLs are raw strings; nothing here validates them as URLs.
     */
    private String payment_success_url;
    private String lastname;
    private String lang;
    /**
     * Kept as a String, not a number; callers needing arithmetic must parse it and handle
     * non-numeric text.
     */
    private String invitation_limit;
    private String arb_token;
    /**
     * Primitive, so it reads false until set; there is no separate unset state.
     */
    private boolean is_active;
    /**
     * Boxed Integer so it can be null; unboxing it into an int while null throws
     * NullPointerException.
     */
    private Integer invited_by_id;
    /**
     * Stored as unparsed text with no format checked here, so comparing two values as strings only
     * orders them correctly if both share one format.
     */
    private String created_at;
    private String updated_at;
    private String email;
    private int club_id;
    private String invitation_sent_at;
    private String payment_failed_url;
    /**
     * Nullable like invited_by_id; check for null before unboxing.
     */
    private Integer parent_id;
    private String invited_by_type;
    /**
     * Also a primitive int, so a freshly constructed UserMe reports id 0.
     */
    private int id;
    private String invitation_accepted_at;
    /**
     * Reads false until setGtc_accepted(true) is called.
     */
    private boolean gtc_accepted;
    private String firstname;
    /**
     * Both favorite team ids are nullable Integers, so null and 0 are distinct here, unlike
     * club_id.
     */
    private Integer favorite_team_type_id;
    private Integer favorite_team_rank_id;

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public String getInvitation_token() {
        return invitation_token;
    }

    public void setInvitation_token(String invitation_token) {
        this.invitation_token = invitation_token;
    }

    public String getPayment_success_url() {
        return payment_success_url;
    }

    public void setPayment_success_url(String payment_success_url) {
        this.payment_success_url = payment_success_url;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getInvitation_limit() {
        return invitation_limit;
    }

    public void setInvitation_limit(String invitation_limit) {
        this.invitation_limit = invitation_limit;
    }

    public String getArb_token() {
        return arb_token;
    }

    public void setArb_token(String arb_token) {
        this.arb_token = arb_token;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public Integer getInvited_by_id() {
        return invited_by_id;
    }

    public void setInvited_by_id(Integer invited_by_id) {
        this.invited_by_id = invited_by_id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClub_id(int club_id) {
        this.club_id = club_id;
    }

    public int getClub_id() {
        return club_id;
    }

    public String getInvitation_sent_at() {
        return invitation_sent_at;
    }

    public void setInvitation_sent_at(String invitation_sent_at) {
        this.invitation_sent_at = invitation_sent_at;
    }

    public String getPayment_failed_url() {
        return payment_failed_url;
    }

    public void setPayment_failed_url(String payment_failed_url) {
        this.payment_failed_url = payment_failed_url;
    }

    public Integer getParent_id() {
        return parent_id;
    }

    public void setParent_id(Integer parent_id) {
        this.parent_id = parent_id;
    }

    public String getInvited_by_type() {
        return invited_by_type;
    }

    public void setInvited_by_type(String invited_by_type) {
        this.invited_by_type = invited_by_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvitation_accepted_at() {
        return invitation_accepted_at;
    }

    public void setInvitation_accepted_at(String invitation_accepted_at) {
        this.invitation_accepted_at = invitation_accepted_at;
    }

    public boolean isGtc_accepted() {
        return gtc_accepted;
    }

    public void setGtc_accepted(boolean gtc_accepted) {
        this.gtc_accepted = gtc_accepted;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public Integer getFavorite_team_type_id() {
        return favorite_team_type_id;
    }

    public void setFavorite_team_type_id(Integer favorite_team_type_id) {
        this.favorite_team_type_id = favorite_team_type_id;
    }

    public Integer getFavorite_team_rank_id() {
        return favorite_team_rank_id;
    }

    public void setFavorite_team_rank_id(Integer favorite_team_rank_id) {
        this.favorite_team_rank_id = favorite_team_rank_id;
    }
}
