/*
 * Maps each named text, plural form and typeface to a small integer key, grouped into three nested
 * objects that each number their entries from 0. Callers refer to entries as R.string.name,
 * R.plurals.name or R.font.name, in the style of Android resource classes. Every value is a
 * compile-time constant, so it is copied into the code that uses it. That code must be rebuilt
 * when a number here changes. Keys are unique only within one group, because the groups reuse the
 * same range of numbers.
 */
package app.obbebex

/**
 * Holds no state or behaviour, only constant keys. The three groups overlap numerically, so
 * R.string.app_name, R.plurals.paths_count and R.font.geologica all equal 0. Any function taking a
 * bare Int cannot tell which group a key came from. Passing R.string.tab_status (1) where a plural
 * key is expected would silently select R.plurals.rails_count (1).
 */
object R {
    /**
     * Keys run without gaps from 0 to 214 in declaration order, 215 entries in all. Each value is
     * written out by hand, so adding an entry in the middle means renumbering everything after it.
     * The alternative is to append it with 215 and keep the sequence unique. Two names sharing a
     * number would compile without complaint but resolve to the same entry.
     */
    object string {
        /**
         * Starts the sequence at 0, so 0 is a real key here and cannot act as a "no text" marker
         * for this group.
         */
        const val app_name: Int = 0
        const val tab_status: Int = 1
        const val tab_log: Int = 2
        const val tab_paths: Int = 3
        const val menu: Int = 4
        const val version: Int = 5
        const val licenses: Int = 6
        const val privacy: Int = 7
        const val journal_title: Int = 8
        const val journal_what: Int = 9
        const val journal_never: Int = 10
        const val journal_where: Int = 11
        const val journal_allow: Int = 12
        const val journal_deny: Int = 13
        const val journal_menu_on: Int = 14
        const val journal_menu_off: Int = 15
        const val close: Int = 16
        const val providers_title: Int = 17
        const val providers_intro: Int = 18
        const val providers_open: Int = 19
        const val providers_cta: Int = 20
        const val providers_ads: Int = 21
        const val connect: Int = 22
        const val disconnect: Int = 23
        const val abort: Int = 24
        const val retry: Int = 25
        const val state_off: Int = 26
        const val state_off_hint: Int = 27
        const val state_loading: Int = 28
        const val state_proving: Int = 29
        /**
         * Each failure key is followed directly by its hint key, one number higher. For example
         * fail_catalogue is 38 and fail_catalogue_hint is 39. The pairs run from 36 through 51.
         */
        const val hero_proving: Int = 30
        const val hero_on: Int = 31
        const val delivered_amount: Int = 32
        const val delivered_metrics: Int = 33
        const val counter_of: Int = 34
        const val state_failed: Int = 35
        const val fail_no_catalogue: Int = 36
        const val fail_no_catalogue_hint: Int = 37
        const val fail_catalogue: Int = 38
        const val fail_catalogue_hint: Int = 39
        const val fail_permission: Int = 40
        const val fail_permission_hint: Int = 41
        const val fail_establish: Int = 42
        const val fail_establish_hint: Int = 43
        const val fail_tunnel: Int = 44
        const val fail_tunnel_hint: Int = 45
        const val catalogue: Int = 46
        const val catalogue_saved_copy: Int = 47
        const val catalogue_updated: Int = 48
        const val import_hint: Int = 49
        const val paste: Int = 50
        const val import_check: Int = 51
        const val import_checking: Int = 52
        const val import_save: Int = 53
        const val import_failed: Int = 54
        /**
         * The numbers inside these names are unrelated to the key values. For example
         * reason_http_404 is 56 and reason_http_402 is 59, so the key cannot be computed from a
         * status code. Each code must be matched to its named constant.
         */
        const val reason_http: Int = 55
        const val reason_http_404: Int = 56
        const val reason_http_403: Int = 57
        const val reason_http_409: Int = 58
        const val reason_http_402: Int = 59
        const val reason_host: Int = 60
        const val reason_timeout: Int = 61
        const val reason_tls: Int = 62
        const val reason_no_paths: Int = 63
        const val reason_path: Int = 64
        const val reason_format: Int = 65
        const val reason_connect: Int = 66
        const val reason_other: Int = 67
        const val leading_path: Int = 68
        const val latest_receipts: Int = 69
        const val all: Int = 70
        const val now: Int = 71
        const val earlier: Int = 72
        const val receipts_empty: Int = 73
        const val first_byte_metric: Int = 74
        const val end_after: Int = 75
        const val end_closed: Int = 76
        const val end_reset: Int = 77
        const val end_stall: Int = 78
        const val end_handshake: Int = 79
        const val end_silence: Int = 80
        const val end_timeout: Int = 81
        const val paths_empty: Int = 82
        const val path_n: Int = 83
        const val path_share: Int = 84
        const val path_p90: Int = 85
        const val path_receipts: Int = 86
        const val path_no_receipts: Int = 87
        const val mood_leading: Int = 88
        const val mood_reserve: Int = 89
        const val mood_scouting: Int = 90
        const val mood_benched: Int = 91
        const val welcome_title: Int = 92
        const val welcome_step_1: Int = 93
        const val welcome_step_2: Int = 94
        const val welcome_step_3: Int = 95
        const val welcome_privacy: Int = 96
        const val add_catalogue: Int = 97
        const val how_it_works: Int = 98
        const val sample_receipt: Int = 99
        const val in_time: Int = 100
        const val how_1: Int = 101
        const val how_2: Int = 102
        const val how_3: Int = 103
        const val how_4: Int = 104
        const val how_core: Int = 105
        const val notif_channel: Int = 106
        const val notif_retrying: Int = 107
        /**
         * The four size units sit on consecutive keys from 108 to 111, in increasing order of size
         * from unit_b to unit_gib. The time units continue from 112 to 114.
         */
        const val unit_b: Int = 108
        const val unit_kib: Int = 109
        const val unit_mib: Int = 110
        const val unit_gib: Int = 111
        const val unit_ms: Int = 112
        const val unit_s: Int = 113
        const val unit_sec: Int = 114
        const val per_second: Int = 115
        const val fairway: Int = 116
        const val fairway_open: Int = 117
        const val fairway_description: Int = 118
        const val legend_harbour: Int = 119
        const val legend_leader: Int = 120
        const val legend_reserve: Int = 121
        const val legend_benched: Int = 122
        const val legend_cable: Int = 123
        const val legend_dots: Int = 124
        const val legend_delivered: Int = 125
        const val legend_survey: Int = 126
        const val legend_burst: Int = 127
        const val legend_soundings: Int = 128
        const val fairway_honest: Int = 129
        const val apps: Int = 130
        const val apps_title: Int = 131
        const val apps_help: Int = 132
        const val apps_help_intro: Int = 133
        const val apps_help_all: Int = 134
        const val apps_help_exclude: Int = 135
        const val apps_help_include: Int = 136
        const val apps_help_ok: Int = 137
        /**
         * The three mode keys are 144, 145 and 146, and the two long variants follow at 147 and
         * 148. Any mapping between a mode and its text has to name these constants individually.
         */
        const val killed_title: Int = 138
        const val killed_text: Int = 139
        const val killed_open: Int = 140
        const val killed_later: Int = 141
        const val killed_autostart: Int = 142
        const val apps_banks_note: Int = 143
        const val apps_mode_all: Int = 144
        const val apps_mode_exclude: Int = 145
        const val apps_mode_include: Int = 146
        const val apps_mode_exclude_long: Int = 147
        const val apps_mode_include_long: Int = 148
        const val apps_exclude_explain: Int = 149
        const val apps_include_explain: Int = 150
        const val apps_telegram: Int = 151
        const val apps_telegram_on: Int = 152
        const val apps_telegram_chosen: Int = 153
        const val apps_telegram_off: Int = 154
        const val apps_search: Int = 155
        const val apps_loading: Int = 156
        const val apps_none: Int = 157
        const val apps_chosen_count: Int = 158
        const val apps_clear_all: Int = 159
        const val apps_select_all: Int = 160
        const val apps_section_chosen: Int = 161
        const val apps_section_all: Int = 162
        const val apps_suggest_vpn: Int = 163
        const val apps_suggest_direct: Int = 164
        const val apps_already_direct: Int = 165
        const val apps_via_vpn: Int = 166
        const val apps_direct: Int = 167
        const val apps_reconnect: Int = 168
        const val apps_done: Int = 169
        const val apps_unsaved_title: Int = 170
        const val apps_unsaved_text: Int = 171
        const val apps_leave: Int = 172
        const val cancel: Int = 173
        const val tile_on: Int = 174
        const val tile_connecting: Int = 175
        const val tile_off: Int = 176
        const val account_title: Int = 177
        const val account_no_provider: Int = 178
        const val account_until_short: Int = 179
        const val account_forever: Int = 180
        const val account_ended: Int = 181
        const val account_traffic_of: Int = 182
        const val account_traffic_unlimited: Int = 183
        const val account_traffic_line: Int = 184
        const val account_renew: Int = 185
        const val account_support: Int = 186
        const val account_site: Int = 187
        const val account_invite: Int = 188
        const val account_more: Int = 189
        const val account_code: Int = 190
        const val account_code_copied: Int = 191
        const val account_month: Int = 192
        const val account_white: Int = 193
        const val account_month_reset: Int = 194
        const val account_month_spent: Int = 195
        const val account_white_spent: Int = 196
        const val account_invite_title: Int = 197
        const val account_invite_text: Int = 198
        const val account_qr_cd: Int = 199
        const val account_share: Int = 200
        const val account_share_text: Int = 201
        const val key_title: Int = 202
        const val key_explain: Int = 203
        const val key_show: Int = 204
        const val key_hide: Int = 205
        const val key_copy: Int = 206
        const val key_unlock_title: Int = 207
        const val update_title: Int = 208
        const val update_text: Int = 209
        const val update_download: Int = 210
        const val update_later: Int = 211
        const val update_ready_title: Int = 212
        const val update_ready_text: Int = 213
        /**
         * Highest key in this group. The next free value is 215.
         */
        const val update_restart: Int = 214
    }
    /**
     * Plural keys form a separate table numbered 0 to 5, six entries that reuse the same low
     * numbers as the text keys. These keys belong only to plural lookups. Sending one to a
     * plain-text lookup would select an unrelated entry, e.g. fairway_more (3) would match
     * R.string.tab_paths (3).
     */
    object plurals {
        /**
         * Starts at 0 like the other groups, so a zero value alone does not show which group it
         * came from.
         */
        const val paths_count: Int = 0
        const val rails_count: Int = 1
        const val flows_session: Int = 2
        const val fairway_more: Int = 3
        const val account_days_left: Int = 4
        const val account_invite_bonus: Int = 5
    }
    /**
     * Typeface keys are numbered 0 and 1. As in the other groups, they are bare Int values with no
     * type that keeps them apart from text or plural keys.
     */
    object font {
        /**
         * Shares the value 0 with R.string.app_name and R.plurals.paths_count.
         */
        const val geologica: Int = 0
        const val martian_mono: Int = 1
    }
}
