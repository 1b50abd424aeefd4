package com.prinenex.nubloid.plus.agent.session

import android.content.Context
import com.prinenex.nubloid.plus.core.profile.DefaultProfiles
import kotlinx.serialization.Serializable

/**
 * Sessão do Agent servida em GET /v1/session.
 */
@Serializable
data class AgentSession(val selectedProfileId: String)

/**
 * Guarda a sessão em SharedPreferences, então o perfil escolhido sobrevive a um reinício.
 * Sem escolha salva, vale o primeiro de DefaultProfiles.ALL.
 */
class SessionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun get(): AgentSession =
        AgentSession(prefs.getString(KEY_PROFILE, null) ?: DefaultProfiles.ALL.first().id)

    fun setSelectedProfileId(id: String): AgentSession {
        prefs.edit().putString(KEY_PROFILE, id).apply()
        return get()
    }

    private companion object {
        const val PREFS = "nubloid_agent_session"
        const val KEY_PROFILE = "selected_profile_id"
    }
}
