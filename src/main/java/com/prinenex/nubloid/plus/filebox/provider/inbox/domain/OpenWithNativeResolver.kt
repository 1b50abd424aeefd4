/*
 * Picks an app package to open a file with ACTION_VIEW, using a coarse category derived from the
 * MIME type. kindForMime maps the MIME type to a Kind. That Kind keys both a remembered package,
 * stored per category in private SharedPreferences, and a fixed shortlist of package names.
 * buildViewIntent produces the base intent. pickBestPackage tries candidate packages against that
 * intent in a fixed order and returns the first one that resolves an activity for it. Callers
 * should pass the same Kind that was used when the preference was stored.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.domain

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

object OpenWithNativeResolver {

    /**
     * Categories that key both the stored preference and the shortlist; OTHER covers a null MIME
     * and any unmatched type.
     */
    enum class Kind { IMAGES, VIDEOS, AUDIO, PDF, DOCS, APK, OTHER }

    /**
     * Checks run top to bottom, so the exact PDF and APK matches come before the substring tests;
     * "application/vnd.ms-excel" contains "excel" and yields DOCS, while "application/zip" falls
     * through to OTHER. Matching is case-sensitive, so "IMAGE/PNG" gives OTHER.
     */
    fun kindForMime(mime: String?): Kind {
        val m = mime ?: return Kind.OTHER
        return when {
            m.startsWith("image/") -> Kind.IMAGES
            m.startsWith("video/") -> Kind.VIDEOS
            m.startsWith("audio/") -> Kind.AUDIO
            m == "application/pdf" -> Kind.PDF
            m == "application/vnd.android.package-archive" -> Kind.APK
            m.startsWith("text/") ||
                    m.contains("officedocument") ||
                    m.contains("msword") ||
                    m.contains("excel") ||
                    m.contains("powerpoint") -> Kind.DOCS
            else -> Kind.OTHER
        }
    }

    // =========================
    // Preferência "Sempre"
    // =========================

    private const val PREFS = "nubloid_open_prefs"
    /**
     * The stored key is this prefix plus the enum name, e.g. preferred_pkg_PDF, so renaming a Kind
     * constant leaves its saved value unreachable.
     */
    private const val KEY_PREFIX = "preferred_pkg_"

    /**
     * Overwrites any earlier choice for the same Kind; apply() writes asynchronously, and the
     * package is not validated here but when pickBestPackage reads it.
     */
    fun rememberPreferredPackage(ctx: Context, kind: Kind, packageName: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PREFIX + kind.name, packageName)
            .apply()
    }

    fun getPreferredPackage(ctx: Context, kind: Kind): String? {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PREFIX + kind.name, null)
        // A blank stored value is returned as null, so step (1) of pickBestPackage is skipped.
        return p?.takeIf { it.isNotBlank() }
    }

    // =========================
    // Construção de Intent
    // =========================

    fun buildViewIntent(ctx: Context, uri: Uri, mime: String): Intent {
        // The read grant together with the ClipData lets the receiving app read a content URI it
        // holds no permission for; NEW_TASK allows starting from a non-activity Context.
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mime)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Também expõe o URI via ClipData
            clipData = ClipData.newUri(ctx.contentResolver, "NubloidFile", uri)
        }
    }

    /**
     * Regra:
     * 1) se usuário marcou preferência válida, usa
     * 2) handler padrão do sistema (resolveActivity)
     * 3) shortlist por categoria (com validação)
     * 4) fallback por system apps
     * 5) fallback "any handler"
     */
    fun pickBestPackage(ctx: Context, base: Intent, kind: Kind): String? {
        // Each nested helper closes over this pm and the base intent, so every step checks the
        // same data and MIME type.
        val pm = ctx.packageManager

        // Copies base and restricts it with setPackage, so only that app's activities are queried;
        // an uninstalled package, or one without a default-category activity for the data, yields
        // an empty list and false.
        fun isPackageCapable(pkg: String): Boolean {
            val target = Intent(base).setPackage(pkg)
            val resolved = pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)
            return resolved.isNotEmpty()
        }

        // Order within each list is the priority order for step (3); OTHER has no entries, so for
        // it the search always moves on to step (4).
        fun nativeShortlist(kind: Kind): List<String> = when (kind) {
            Kind.IMAGES -> listOf(
                "com.google.android.apps.photos",
                "com.android.gallery3d",
                "com.sec.android.gallery3d",
                "com.samsung.android.gallery.app"
            )

            Kind.VIDEOS -> listOf(
                "com.google.android.apps.photos",
                "com.samsung.android.video",
                "com.sec.android.app.videoplayer",
                "com.android.gallery3d"
            )

            Kind.AUDIO -> listOf(
                "com.samsung.android.app.music",
                "com.miui.player",
                "com.huawei.music",
                "com.android.music"
            )

            Kind.PDF, Kind.DOCS -> listOf(
                "com.google.android.apps.docs",
                "com.microsoft.office.officehubrow",
                "com.microsoft.office.word",
                "com.microsoft.office.excel",
                "com.microsoft.office.powerpoint",
                "cn.wps.moffice_eng"
            )

            Kind.APK -> listOf(
                "com.android.packageinstaller",
                "com.google.android.packageinstaller"
            )

            Kind.OTHER -> emptyList()
        }

        // A ResolveInfo with FLAG_SYSTEM ranks above one without it, and among equals
        // FLAG_UPDATED_SYSTEM_APP breaks the tie; sortedWith is stable, so remaining ties keep the
        // package manager's order.
        fun pickSystemHandler(): String? {
            val resolved = pm.queryIntentActivities(base, PackageManager.MATCH_DEFAULT_ONLY)
            if (resolved.isEmpty()) return null

            val sorted = resolved.sortedWith(
                compareByDescending<ResolveInfo> {
                    (it.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                }.thenByDescending {
                    (it.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                }
            )

            return sorted.firstOrNull()?.activityInfo?.packageName
        }

        // Passing 0 instead of MATCH_DEFAULT_ONLY also admits activities lacking the default
        // category, so this can return a handler that step (4) could not see; it takes the first
        // in query order.
        fun pickAnyHandler(): String? {
            val resolved = pm.queryIntentActivities(base, 0)
            return resolved.firstOrNull()?.activityInfo?.packageName
        }

        // (1) escolha fixa do usuário
        getPreferredPackage(ctx, kind)?.let { pref ->
            if (isPackageCapable(pref)) return pref
        }

        // (2) handler padrão do sistema via resolveActivity
        // With no default set it gives the system chooser, whose package cannot open the file.
        pm.resolveActivity(base, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo
            ?.packageName
            ?.takeIf { it.isNotBlank() && isPackageCapable(it) }
            ?.let { return it }

        // (3) shortlist por categoria
        nativeShortlist(kind).firstOrNull { pkg ->
            isPackageCapable(pkg)
        }?.let { return it }

        // (4) system app genérico
        pickSystemHandler()?.let { return it }

        // (5) QUALQUER handler
        pickAnyHandler()?.let { return it }

        // Null means no installed activity handles the intent at all, and the caller must handle
        // that case.
        return null
    }
}
