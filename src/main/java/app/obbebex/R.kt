/*
 * Maps string, plural and font names to plain Int positions held in nested objects, so a name
 * resolves to an index into a matching name array rather than to a generated resource id. R.string
 * holds 218 consecutive values from 0 to 217, followed by alias constants that reuse those same
 * values. R.plurals and R.font each keep their own counter from 0. Because every value is a
 * compile-time constant, adding or reordering entries must be matched in the arrays, and callers
 * must be recompiled. An alias and its target are the same Int, so nothing downstream can tell
 * which name a caller used.
 */
package app.obbebex

/** Локальный R: каждый индекс — позиция имени в массивах из RKt. */
object R {
    /**
     * Each value is a position in R_STRINGS, so the array must list names in exactly this order.
     * For example, tab_log = 2 relies on R_STRINGS[2] being "tab_log". Values are const, so Kotlin
     * inlines them into every caller, and changing a number needs those callers recompiled.
     */
    object string {
        /**
         * Numbering starts at 0 because it indexes an array, and it runs without gaps up to
         * update_restart = 217.
         */
        const val app_name = 0
        /**
         * Tab labels occupy 1 to 3, directly after app_name = 0.
         */
        const val tab_status = 1
        const val tab_log = 2
        const val tab_paths = 3
        const val menu = 4
        const val version = 5
        const val licenses = 6
        const val privacy = 7
        /**
         * The journal group runs from 8 to 15. The journal_consent_* aliases below point at 8, 12,
         * 13, 9, 10 and 11, so those consent names and this group read the same entries.
         */
        const val journal_title = 8
        const val journal_what = 9
        const val journal_never = 10
        const val journal_where = 11
        const val journal_allow = 12
        const val journal_deny = 13
        const val journal_menu_on = 14
        const val journal_menu_off = 15
        const val close = 16
        /**
         * providers_open = 19 is also reached as providers_connect, and providers_cta = 20 as
         * pick_connect, so an edit to either entry shows up under both names.
         */
        const val providers_title = 17
        const val providers_intro = 18
        const val providers_open = 19
        const val providers_cta = 20
        const val providers_ads = 21

        /**
         * Blank lines between groups do not skip numbers: providers_ads is 21 and connect follows
         * at 22. A new name must take the next free number and be inserted at the same spot in
         * R_STRINGS.
         */
        const val connect = 22
        /**
         * connect through retry take 22 to 25, and none of them has an alias below.
         */
        const val disconnect = 23
        const val abort = 24
        const val retry = 25

        /**
         * state_off and state_off_hint (26 and 27) are also hero_off and hero_off_hint.
         * delivered_amount = 32 and delivered_metrics = 33 double as hero_proof_size and
         * hero_proof_time, and counter_of = 34 doubles as proof_of.
         */
        const val state_off = 26
        const val state_off_hint = 27
        const val state_loading = 28
        const val state_proving = 29
        const val hero_proving = 30
        const val hero_on = 31
        const val delivered_amount = 32
        const val delivered_metrics = 33
        const val counter_of = 34

        /**
         * Each fail_* title is followed by its hint at the next index, for example fail_catalogue
         * = 38 and fail_catalogue_hint = 39. The failed_* aliases keep that pairing because each
         * one copies its fail_* value.
         */
        const val state_failed = 35
        const val fail_no_catalogue = 36
        const val fail_no_catalogue_hint = 37
        const val fail_catalogue = 38
        const val fail_catalogue_hint = 39
        const val fail_permission = 40
        const val fail_permission_hint = 41
        const val fail_establish = 42
        const val fail_establish_hint = 43
        const val fail_tunnel = 44
        const val fail_tunnel_hint = 45

        /**
         * catalogue = 46 is also menu_catalogue, catalogue_saved_copy = 47 is hero_from_saved, and
         * catalogue_updated = 48 is paths_updated. The import entries at 49 to 54 are reached as
         * sub_add_label, sub_add_clipboard, sub_add_check, sub_add_checking, action_save and
         * sub_add_failed, in that order.
         */
        const val catalogue = 46
        const val catalogue_saved_copy = 47
        const val catalogue_updated = 48
        const val import_hint = 49
        const val paste = 50
        const val import_check = 51
        const val import_checking = 52
        const val import_save = 53
        const val import_failed = 54

        /**
         * reason_http through reason_connect (55 to 66) each have a fetch_err_* twin below.
         * reason_other = 67 is aliased instead as sub_add_failed_bare.
         */
        const val reason_http = 55
        const val reason_http_404 = 56
        const val reason_http_403 = 57
        const val reason_http_409 = 58
        /**
         * The 402 reason sits after 409. Only each name's position matters, so this order must
         * stay as it is in R_STRINGS, where "reason_http_402" also follows "reason_http_409".
         */
        const val reason_http_402 = 59

        const val reason_host = 60
        const val reason_timeout = 61
        const val reason_tls = 62
        const val reason_no_paths = 63

        /**
         * This value continues straight from reason_no_paths = 63 across the blank line.
         */
        const val reason_path = 64

        const val reason_format = 65
        const val reason_connect = 66
        const val reason_other = 67
        const val leading_path = 68

        /**
         * now = 71 and earlier = 72 are reused as section_just and section_passed, and all = 70 is
         * reused as status_all.
         */
        const val latest_receipts = 69
        const val all = 70
        const val now = 71
        const val earlier = 72
        const val receipts_empty = 73

        /**
         * The end_* reasons occupy 75 to 81. first_byte_metric = 74 sits just before them and has
         * no alias.
         */
        const val first_byte_metric = 74
        const val end_after = 75
        const val end_closed = 76
        const val end_reset = 77
        const val end_stall = 78
        const val end_handshake = 79
        const val end_silence = 80
        const val end_timeout = 81

        /**
         * paths_empty through mood_benched span 82 to 91, and no alias below points into this
         * range.
         */
        const val paths_empty = 82
        const val path_n = 83
        const val path_share = 84
        const val path_p90 = 85
        const val path_receipts = 86
        const val path_no_receipts = 87
        const val mood_leading = 88
        const val mood_reserve = 89
        const val mood_scouting = 90
        const val mood_benched = 91

        /**
         * add_catalogue = 97 closes the welcome group and is also sub_add_title.
         */
        const val welcome_title = 92
        const val welcome_step_1 = 93
        const val welcome_step_2 = 94
        const val welcome_step_3 = 95
        const val welcome_privacy = 96
        const val add_catalogue = 97

        /**
         * how_1 to how_4 and how_core (101 to 105) are also how_idea, how_per_app, how_fragment,
         * how_transport and how_path, in that order.
         */
        const val how_it_works = 98
        const val sample_receipt = 99
        const val in_time = 100
        const val how_1 = 101
        const val how_2 = 102
        const val how_3 = 103
        const val how_4 = 104
        const val how_core = 105

        const val notif_channel = 106
        const val notif_retrying = 107

        /**
         * The unit names at 108 to 113 are also read as fmt_b through fmt_ms_f. fmt_ms_f maps to
         * unit_s = 113, not to a separate entry.
         */
        const val unit_b = 108
        const val unit_kb = 109
        const val unit_mb = 110
        const val unit_gb = 111
        const val unit_ms = 112
        const val unit_s = 113

        /**
         * unit_sec = 114 is a different entry from unit_s = 113, and no fmt_* alias points at it.
         */
        const val unit_sec = 114
        const val per_second = 115

        const val fairway = 116
        const val fairway_open = 117
        const val fairway_description = 118

        /**
         * The ten legend_* names take 119 to 128 with no gaps, and fairway_honest follows alone at
         * 129.
         */
        const val legend_harbour = 119
        const val legend_leader = 120
        const val legend_reserve = 121
        const val legend_benched = 122
        const val legend_cable = 123
        const val legend_dots = 124
        const val legend_delivered = 125
        const val legend_survey = 126
        const val legend_burst = 127
        const val legend_soundings = 128

        const val fairway_honest = 129

        const val apps = 130
        const val apps_title = 131
        const val apps_help = 132
        const val apps_help_intro = 133
        const val apps_help_all = 134
        const val apps_help_exclude = 135
        const val apps_help_include = 136
        const val apps_help_ok = 137

        /**
         * killed_title to killed_later use 138 to 141. killed_text = 139 is aliased twice below,
         * as killed_dialog_body and killed_oem_body, so both names read one entry.
         */
        const val killed_title = 138
        const val killed_text = 139
        const val killed_open = 140
        const val killed_later = 141

        /**
         * killed_autostart = 142 is also menu_autostart, and killed_ok = 145 is also got_it. From
         * 146 the apps_* names continue the same numbered run up to cancel = 176.
         */
        const val killed_autostart = 142
        const val killed_clean_title = 143
        const val killed_clean_text = 144
        const val killed_ok = 145
        const val apps_banks_note = 146
        const val apps_mode_all = 147
        const val apps_mode_exclude = 148
        const val apps_mode_include = 149
        const val apps_mode_exclude_long = 150
        const val apps_mode_include_long = 151
        const val apps_exclude_explain = 152
        const val apps_include_explain = 153
        const val apps_telegram = 154
        const val apps_telegram_on = 155
        const val apps_telegram_chosen = 156
        const val apps_telegram_off = 157
        const val apps_search = 158
        const val apps_loading = 159
        const val apps_none = 160
        const val apps_chosen_count = 161
        const val apps_clear_all = 162
        const val apps_select_all = 163
        const val apps_section_chosen = 164
        const val apps_section_all = 165
        const val apps_suggest_vpn = 166
        const val apps_suggest_direct = 167
        const val apps_already_direct = 168
        const val apps_via_vpn = 169
        const val apps_direct = 170
        const val apps_reconnect = 171
        const val apps_done = 172
        const val apps_unsaved_title = 173
        const val apps_unsaved_text = 174
        const val apps_leave = 175
        const val cancel = 176

        /**
         * tile_connecting = 178 is also status_loading_hint, so that hint and the connecting tile
         * label share one entry.
         */
        const val tile_on = 177
        const val tile_connecting = 178
        const val tile_off = 179

        const val account_title = 180
        const val account_no_provider = 181
        const val account_until_short = 182
        const val account_forever = 183
        const val account_ended = 184
        const val account_traffic_of = 185
        const val account_traffic_unlimited = 186
        const val account_traffic_line = 187
        const val account_renew = 188
        /**
         * account_support = 189 is also reached as account_reply_to. The rest of the account
         * block, 180 to 204, has no aliases.
         */
        const val account_support = 189
        const val account_site = 190
        const val account_invite = 191
        const val account_more = 192
        const val account_code = 193
        const val account_code_copied = 194
        const val account_month = 195
        const val account_white = 196
        const val account_month_reset = 197
        const val account_month_spent = 198
        const val account_white_spent = 199
        const val account_invite_title = 200
        const val account_invite_text = 201
        const val account_qr_cd = 202
        const val account_share = 203
        const val account_share_text = 204

        const val key_title = 205
        const val key_explain = 206
        const val key_show = 207
        const val key_hide = 208
        const val key_copy = 209
        const val key_unlock_title = 210

        /**
         * update_title, update_text and update_ready_text are also update_dialog_title,
         * update_dialog_footer and update_ready. update_ready resolves to 216, not to
         * update_ready_title = 215.
         */
        const val update_title = 211
        const val update_text = 212
        const val update_download = 213
        const val update_later = 214
        const val update_ready_title = 215
        const val update_ready_text = 216
        /**
         * This is the last index, so R_STRINGS needs exactly 218 entries. Inserting a constant
         * anywhere above shifts every later value by one, and every later name in R_STRINGS must
         * shift with it.
         */
        const val update_restart = 217

        // Другие имена тех же строк: под ними их читают экраны и диалоги.
        const val fmt_b = unit_b
        /**
         * Each alias is a const val set to another constant, so it is the same Int at compile
         * time. fmt_kb is 109 wherever it is used, and it has no array entry of its own.
         */
        const val fmt_kb = unit_kb
        const val fmt_mb = unit_mb
        const val fmt_gb = unit_gb
        const val fmt_ms = unit_ms
        const val fmt_ms_f = unit_s
        /**
         * fetch_err_http_404 equals reason_http_404 = 56, so a when over these Ints cannot treat
         * the two names as separate branches with different results. The first matching branch is
         * taken.
         */
        const val fetch_err_http = reason_http
        const val fetch_err_http_404 = reason_http_404
        const val fetch_err_http_403 = reason_http_403
        const val fetch_err_http_409 = reason_http_409
        const val fetch_err_http_402 = reason_http_402
        const val fetch_err_host = reason_host
        const val fetch_err_timeout = reason_timeout
        const val fetch_err_tls = reason_tls
        const val fetch_err_no_paths = reason_no_paths
        const val fetch_err_path = reason_path
        const val fetch_err_format = reason_format
        const val fetch_err_connect = reason_connect
        const val failed_no_catalogue = fail_no_catalogue
        const val failed_no_catalogue_hint = fail_no_catalogue_hint
        const val failed_catalogue = fail_catalogue
        const val failed_catalogue_hint = fail_catalogue_hint
        const val failed_permission = fail_permission
        const val failed_permission_hint = fail_permission_hint
        const val failed_establish = fail_establish
        const val failed_establish_hint = fail_establish_hint
        const val failed_tunnel = fail_tunnel
        const val failed_tunnel_hint = fail_tunnel_hint
        const val hero_off = state_off
        const val hero_off_hint = state_off_hint
        const val hero_proof_size = delivered_amount
        const val hero_proof_time = delivered_metrics
        const val hero_from_saved = catalogue_saved_copy
        const val status_loading = state_loading
        const val status_loading_hint = tile_connecting
        const val proof_of = counter_of
        const val status_all = all
        const val journal_consent_title = journal_title
        const val journal_consent_yes = journal_allow
        const val journal_consent_no = journal_deny
        const val journal_consent_p1 = journal_what
        const val journal_consent_p2 = journal_never
        const val journal_consent_p3 = journal_where
        const val sub_add_title = add_catalogue
        const val sub_add_label = import_hint
        const val sub_add_check = import_check
        const val sub_add_checking = import_checking
        const val sub_add_clipboard = paste
        const val sub_add_failed = import_failed
        const val sub_add_failed_bare = reason_other
        const val action_save = import_save
        const val pick_connect = providers_cta
        const val how_idea = how_1
        const val how_per_app = how_2
        const val how_fragment = how_3
        const val how_transport = how_4
        const val how_path = how_core
        const val got_it = killed_ok
        const val killed_dialog_title = killed_title
        const val killed_dialog_body = killed_text
        const val killed_oem_body = killed_text
        const val killed_oem_btn = killed_open
        const val killed_cleaner_title = killed_clean_title
        const val killed_cleaner_body = killed_clean_text
        const val update_dialog_title = update_title
        const val update_dialog_footer = update_text
        const val update_ready = update_ready_text
        const val providers_connect = providers_open
        const val account_reply_to = account_support
        /**
         * screen_journal = tab_log = 2 and caption_below = tab_paths = 3 reuse tab labels, so
         * changing a tab's text also changes what these two names show.
         */
        const val screen_journal = tab_log
        const val section_just = now
        const val section_passed = earlier
        const val caption_below = tab_paths
        const val paths_updated = catalogue_updated
        /**
         * menu_providers = providers_title = 17 and menu_autostart = killed_autostart = 142 point
         * outside the journal group. Only menu_journal_on and menu_journal_off target the
         * journal_menu_* names.
         */
        const val menu_catalogue = catalogue
        const val menu_providers = providers_title
        const val menu_autostart = killed_autostart
        const val menu_licenses = licenses
        const val menu_journal_on = journal_menu_on
        const val menu_journal_off = journal_menu_off
        const val menu_privacy_policy = privacy
        const val menu_close = close
    }

    /**
     * These indices are counted separately from R.string and start again at 0. They index
     * R_PLURALS, whose six names are in this order.
     */
    object plurals {
        /**
         * paths_count = 0 gets two aliases below, paths and sub_servers, so three plural names
         * resolve to the same index.
         */
        const val paths_count = 0
        const val rails_count = 1
        const val flows_session = 2
        const val fairway_more = 3
        const val account_days_left = 4
        const val account_invite_bonus = 5

        // Другие имена тех же плюралей.
        const val paths = paths_count
        /**
         * rails and sessions mirror rails_count = 1 and flows_session = 2. fairway_more,
         * account_days_left and account_invite_bonus (3 to 5) have no alias.
         */
        const val rails = rails_count
        const val sub_servers = paths_count
        const val sessions = flows_session
    }

    /**
     * These index R_FONTS: 0 is "geologica" and 1 is "martian_mono". Adding a font means appending
     * its name to R_FONTS at the matching position.
     */
    object font {
        const val geologica = 0
        const val martian_mono = 1
    }
}
