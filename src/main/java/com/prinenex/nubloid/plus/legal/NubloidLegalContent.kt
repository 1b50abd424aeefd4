/*
 * Supplies all the text that the policy acceptance gate and the policy screens show, in Portuguese
 * or English, so the full documents can be read without a network connection. Each helper takes a
 * Lang and returns the Portuguese string for Lang.PT and the English one otherwise, so a caller
 * picks one value, for instance from defaultLang(), and passes it to every helper. Short strings
 * such as titles, button labels and gate hints are literals inside the helpers. The three full
 * documents per language are raw strings in private properties. The Links constants give the
 * public web page that matches each embedded document. Nothing here holds mutable state, so the
 * helpers can be called in any order.
 */
package com.prinenex.nubloid.plus.legal

import java.util.Locale

/**
 * Conteúdo embarcado (offline) + links do site (para "versão pública").
 *
 * Obs.: os textos aqui servem para exibição imediata dentro do app,
 * sem dependência de internet.
 */
object NubloidLegalContent {

    /**
     * The two languages the content exists in. Every helper below tests only for PT, so a constant
     * added here would fall into the English branch everywhere until each helper is extended.
     */
    enum class Lang { PT, EN }

    /**
     * Public web addresses for the same documents. As const vals they are compile-time constants
     * inlined where they are read, so code in other modules that uses them must be recompiled
     * after a change.
     */
    object Links {
        /**
         * SITE is the root address. Each document constant after it comes as one PT and one EN
         * form, and the URL helpers below choose between the two.
         */
        const val SITE = "https://policies-site.example"
        const val PRIVACY_PT = "https://policies-site.example/policies/privacy/"
        const val TERMS_PT = "https://policies-site.example/policies/terms/"
        const val LICENSES_PT = "https://policies-site.example/policies/licenses/"
        const val PRIVACY_EN = "https://policies-site.example/en/policies/privacy/"
        const val TERMS_EN = "https://policies-site.example/en/policies/terms/"
        const val LICENSES_EN = "https://policies-site.example/en/policies/licenses/"
        /**
         * SITE and DESKTOP_DOWNLOAD have no per-language variant and no helper in this object, so
         * they are read directly through Links.
         */
        const val DESKTOP_DOWNLOAD = "https://policies-site.example/download/"
    }

    /**
     * Reads the JVM default Locale on every call instead of caching it, so a change to the default
     * locale shows up on the next call.
     */
    fun defaultLang(): Lang {
        // lowercase() with no argument uses the invariant root locale, so the result does not
        // depend on the device's own casing rules.
        val lang = Locale.getDefault().language.lowercase()
        // Example: a default of pt_BR has the language "pt" and gives Lang.PT. es_ES gives "es",
        // which fails the prefix test and yields Lang.EN, as does any other non-Portuguese
        // language.
        return if (lang.startsWith("pt")) Lang.PT else Lang.EN
    }

    /**
     * Each URL helper mirrors the embedded text of the same kind: privacyUrl(lang) is the public
     * page for the document that privacyText(lang) returns. Keep the two in step when adding a
     * language.
     */
    fun privacyUrl(lang: Lang): String = if (lang == Lang.PT) Links.PRIVACY_PT else Links.PRIVACY_EN
    fun termsUrl(lang: Lang): String = if (lang == Lang.PT) Links.TERMS_PT else Links.TERMS_EN
    fun licensesUrl(lang: Lang): String = if (lang == Lang.PT) Links.LICENSES_PT else Links.LICENSES_EN

    /**
     * Screen titles are fixed literals, separate from the heading line inside each embedded text.
     * Renaming a document means changing both places.
     */
    fun privacyTitle(lang: Lang): String = if (lang == Lang.PT) "Política de Privacidade" else "Privacy Policy"
    fun termsTitle(lang: Lang): String = if (lang == Lang.PT) "Termos de Uso" else "Terms of Use"
    fun licensesTitle(lang: Lang): String = if (lang == Lang.PT) "Licenças e Avisos" else "Licenses & Notices"

    /**
     * Heading of the acceptance gate. The product name is put in the order each language uses.
     */
    fun gateTitle(lang: Lang): String = if (lang == Lang.PT) "Políticas do Nubloid" else "Nubloid Policies"
    /**
     * The subtitle names only the privacy policy and the terms. This matches gateRequirementText,
     * which tracks those two documents and not the licenses.
     */
    fun gateSubtitle(lang: Lang): String =
        if (lang == Lang.PT) "Para continuar, leia e aceite a Política de Privacidade e os Termos de Uso."
        else "To continue, read and accept the Privacy Policy and the Terms of Use."

    /**
     * Button labels for the gate and the document screens. openSiteLabel goes with the URL
     * helpers, which supply the page to open.
     */
    fun acceptLabel(lang: Lang): String = if (lang == Lang.PT) "Aceitar" else "Accept"
    fun declineLabel(lang: Lang): String = if (lang == Lang.PT) "Recusar" else "Decline"
    fun openSiteLabel(lang: Lang): String = if (lang == Lang.PT) "Abrir no site" else "Open on site"

    /**
     * The language picker labels take no Lang argument. Each language is named in its own tongue,
     * so both labels read the same whichever language is active.
     */
    fun langPtLabel(): String = "Português"
    fun langEnLabel(): String = "English"

    /**
     * Formats the checklist shown under the gate. It only builds text from the two flags it is
     * given. Deciding when privacyOk or termsOk becomes true, and enabling the Accept button, is
     * left to the caller. Example: Lang.EN with privacyOk = true and termsOk = false gives
     * "Requirement to enable Accept:", then "• Privacy: ok", then "• Terms: scroll to the bottom".
     */
    fun gateRequirementText(lang: Lang, privacyOk: Boolean, termsOk: Boolean): String {
        // Both branches always produce three lines joined by \n: a heading and one bullet per
        // document. The two flags are checked independently, so each of the four true/false
        // combinations gives its own text in each language.
        return if (lang == Lang.PT) {
            "Requisito para liberar Aceitar:\n• Privacidade: ${if (privacyOk) "ok" else "role até o final"}\n• Termos: ${if (termsOk) "ok" else "role até o final"}"
        } else {
            "Requirement to enable Accept:\n• Privacy: ${if (privacyOk) "ok" else "scroll to the bottom"}\n• Terms: ${if (termsOk) "ok" else "scroll to the bottom"}"
        }
    }

    /**
     * Closing note under the gate text. Like the titles, it depends only on the language and takes
     * no state.
     */
    fun gateFooterText(lang: Lang): String {
        return if (lang == Lang.PT) {
            "O Nubloid é projetado com foco em privacidade e controle do usuário. Você pode consultar sempre as versões públicas no site."
        } else {
            "Nubloid is built for privacy and user control. You can always consult the public versions on the website."
        }
    }

    // ---------------------------------------------------------------------
    // Texto completo embarcado
    // ---------------------------------------------------------------------

    fun privacyText(lang: Lang): String = if (lang == Lang.PT) PRIVACY_PT else PRIVACY_EN
    /**
     * These accessors, and privacyText just above, return the full embedded documents by reading
     * the private properties at call time. An object's properties are all set when the object is
     * first initialised, so it does not matter that they are declared lower in the file than these
     * functions.
     */
    fun termsText(lang: Lang): String = if (lang == Lang.PT) TERMS_PT else TERMS_EN
    /**
     * The licenses text lists library names with their license types. It does not hold the full
     * license texts themselves.
     */
    fun licensesText(lang: Lang): String = if (lang == Lang.PT) LICENSES_PT else LICENSES_EN

    // ----------------------------- PT -----------------------------

    private val PRIVACY_PT = """
Política • Vigência: 09/02/2026

Política de Privacidade — NubloidPlus
Esta Política descreve como o NubloidPlus (Android) e o Nubloid Desktop (Windows) tratam informações ao oferecer transferência local de arquivos e conexão opcional com PC. O Nubloid foi projetado com foco em privacidade, controle do usuário e mínima exposição.

1. Quem somos
Aplicativo Android: NubloidPlus
Aplicativo Windows (companion): Nubloid Desktop
Email: contato@policies-site.example

2. O que o Nubloid faz
O Nubloid oferece:
- Transferência local de arquivos na rede local (Wi-Fi/LAN), com autorização manual por código temporário (token) e expiração automática (TTL).
- Modo avançado (opcional): conexão com PC/Windows via Nubloid Desktop. Esse modo pode exigir configurações avançadas no Android (ex.: opções do desenvolvedor/depuração), sempre habilitadas pelo usuário.

3. Dados que NÃO coletamos
- Não cria conta, não exige login e não usa nuvem própria.
- Não coleta nem envia dados para servidores do Nubloid.
- Não vende nem compartilha dados com terceiros para fins de publicidade.
- Não exibe anúncios (ADS) e não tem intenção de incluí-los.

4. Dados que podem ser processados localmente (para funcionar)
Para fornecer as funcionalidades, o Nubloid pode processar localmente e/ou transmitir diretamente entre seus próprios dispositivos, sempre por ação do usuário:
- Arquivos selecionados para envio/recebimento via transferência local (LAN).
- Metadados operacionais de transferência (ex.: progresso, quantidade de arquivos, token/TTL, identificador de oferta).
- Dados técnicos mínimos para status/diagnóstico local (ex.: estado de sessão, perfil selecionado, telemetria básica exibida no Desktop).
Importante: essa transmissão ocorre somente entre dispositivos escolhidos pelo usuário (ex.: Android ↔ PC Windows) e não é enviada para servidores do Nubloid.

5. Como a transferência local funciona (resumo)
- A transferência na LAN é opt-in: só acontece quando o usuário escolhe Enviar ou Receber.
- Um token temporário é exibido na tela e expira automaticamente (TTL).
- O usuário pode encerrar a oferta manualmente a qualquer momento.
- O conteúdo é protegido por criptografia por sessão/oferta (chave derivada por handshake) e não é reutilizado entre ofertas.

6. Segurança e privacidade por design
- Separação de superfícies: o modo avançado evita exposição desnecessária na rede local.
- Sessões efêmeras: conexão autenticada por identificadores temporários por sessão, com autorização exigida após o “connect”.
- Expiração e controle manual: token/TTL e ação explícita do usuário para iniciar/encerrar transferências.
- Limitação de abuso: limites de requisição e controles básicos contra uso indevido.

7. Permissões e por que elas existem
O Nubloid pode solicitar permissões para:
- INTERNET / NETWORK STATE: comunicação local e operação das rotas necessárias ao funcionamento.
- WIFI STATE / MULTICAST: descoberta local (LAN) e facilitação do pareamento/transferência.
- FOREGROUND SERVICE / DATA SYNC: manter a transferência/sessão ativa com notificação.
- POST NOTIFICATIONS (Android 13+): exibir notificações enquanto há oferta/transferência ativa.
O Nubloid não usa permissões para coletar dados para terceiros ou para publicidade.

8. Armazenamento local (Nubloid Files / sandbox)
Arquivos recebidos podem ser armazenados em uma área local do Nubloid (“Nubloid Files” / sandbox) para facilitar organização e acesso. O usuário pode gerenciar esses arquivos no próprio dispositivo.

9. Crianças e dados sensíveis
O Nubloid não foi projetado para coletar dados sensíveis. O uso por menores deve ocorrer com supervisão de um responsável, principalmente ao utilizar recursos avançados de conexão com PC.

10. Serviços de terceiros (lojas e sistema)
A distribuição via Google Play e o próprio sistema Android podem coletar dados conforme políticas do Google e do fabricante do dispositivo (ex.: métricas de instalação). Isso ocorre fora do controle do Nubloid.

11. Software de código aberto
O Nubloid utiliza componentes de código aberto e bibliotecas de terceiros (ex.: Ktor, AndroidX/Compose e, no Desktop, ferramentas relacionadas ao scrcpy e dependências do bundle). As licenças aplicáveis podem ser disponibilizadas em uma seção “Licenças” no app ou no site.

12. Alterações nesta política
Podemos atualizar esta política para refletir mudanças no produto ou exigências regulatórias. A data de vigência será atualizada quando houver alterações.

13. Contato
Para dúvidas, solicitações de esclarecimentos ou solicitações relacionadas à privacidade:
E-mail: contato@policies-site.example
""".trimIndent()

    /**
     * Each full document is a raw string. Backslashes are not escape sequences, but a dollar sign
     * followed by a name or a brace is still read as a template, so a literal dollar added to
     * these texts must be written as ${'$'}. trimIndent() drops the blank first and last lines
     * left by putting the quotes on their own lines. The text already starts at column zero, so
     * the common indent removed is zero and every other line stays as written.
     */
    private val TERMS_PT = """
Política • Vigência: 09/02/2026

Termos de Uso — NubloidPlus
Estes Termos regem o uso do NubloidPlus (Android) e do Nubloid Desktop (Windows). Ao instalar e utilizar o Nubloid, você concorda com estes Termos.

1. O que o Nubloid oferece
- Transferência local de arquivos entre dispositivos do usuário (LAN), com token temporário e controle manual.
- Modo avançado opcional de conexão com PC/Windows para uso com o Nubloid Desktop, que pode exigir configurações avançadas no Android (ex.: opções do desenvolvedor/depuração).

2. Elegibilidade e uso responsável
Você concorda em:
- Usar o Nubloid apenas em dispositivos que você possui ou tem autorização para usar.
- Manter seu PC, cabo e/ou rede local em ambiente confiável.
- Não tentar burlar controles de segurança, autenticação por sessão, token/TTL ou limitações do sistema.

3. Modo avançado e responsabilidades do usuário
O modo avançado pode exigir que o usuário ative configurações do Android (ex.: depuração USB/Wi-Fi). Essas opções:
- são ativadas somente por você, nas configurações do sistema;
- podem reduzir a segurança do dispositivo se usadas de forma inadequada;
- ao finalizar o uso, recomendamos desativar a depuração e, se necessário, revogar autorizações em PCs não confiáveis.
O Nubloid fornece tutoriais e avisos, mas a decisão e a responsabilidade final pela ativação dessas opções é do usuário.

4. Privacidade e dados
O Nubloid não exige login e não opera serviços de nuvem próprios. A transferência e a conexão ocorrem por ação do usuário e entre dispositivos escolhidos por ele. Para detalhes, consulte a Política de Privacidade.

5. Conteúdo e arquivos do usuário
Você é responsável pelos arquivos que envia/recebe e por garantir que:
- tem direito de compartilhar/transferir esses arquivos;
- não está violando leis, direitos autorais ou direitos de terceiros.

6. Propriedade intelectual e licenças
O Nubloid pode utilizar bibliotecas e componentes de terceiros, inclusive de código aberto, sob suas respectivas licenças.
Ferramentas/bundles do Desktop podem incluir componentes com licenças próprias. Quando aplicável, as licenças serão disponibilizadas em “Licenças/Notices” no produto ou no site.

7. Atualizações
Podemos disponibilizar atualizações para melhorar estabilidade, segurança e compatibilidade. Você pode optar por não atualizar, mas versões antigas podem deixar de funcionar corretamente.

8. Isenção de garantias
O Nubloid é fornecido “no estado em que se encontra”, sem garantias explícitas ou implícitas de desempenho perfeito, compatibilidade com todos os dispositivos, ou ausência total de falhas.

9. Limitação de responsabilidade
Na máxima extensão permitida por lei, o Nubloid não se responsabiliza por:
- perdas decorrentes de uso indevido do modo avançado (ex.: ativação de depuração em PC não confiável);
- falhas de rede local, cabos, drivers, configurações do sistema, ou limitações do próprio dispositivo;
- perdas indiretas, incidentais ou consequenciais.

10. Encerramento
Você pode parar de usar o Nubloid a qualquer momento desinstalando o app. Podemos encerrar ou restringir funcionalidades em caso de abuso ou uso ilícito.

11. Contato
E-mail: contato@policies-site.example
""".trimIndent()

    /**
     * The header line and the numbered sections are plain text inside the string. Nothing parses
     * them, so renumbering or adding a section only needs edits here and in the matching text of
     * the other language.
     */
    private val LICENSES_PT = """
Política • Vigência: 09/02/2026

Avisos de Terceiros e Licenças Open Source — Nubloid (Android + Windows)
Este documento lista softwares de terceiros (open source) utilizados e/ou distribuídos com os produtos Nubloid, bem como suas licenças.

1) Observação importante (escopo e controle do usuário)
O Nubloid não opera serviços próprios em nuvem para armazenar arquivos ou tela do usuário. Quando há transmissão, ela ocorre somente:
- entre dispositivos escolhidos pelo usuário (Android ↔ PC Windows), e/ou
- na rede local quando o usuário inicia uma transferência (LAN opt-in).

2) NubloidPlus (Android) — Terceiros e licenças
O NubloidPlus utiliza bibliotecas open source, incluindo (lista principal):
- Ktor (JetBrains) — Apache License 2.0.
- kotlinx.serialization (JetBrains) — Apache License 2.0.
- OkHttp (Square) — Apache License 2.0.
- AndroidX / Jetpack (Google / AOSP) — em geral Apache License 2.0 (ex.: AndroidX/Compose).
Nota: a lista completa pode incluir dependências transitivas do ecossistema Android/Jetpack. Quando aplicável, as licenças completas e avisos são disponibilizados junto ao app (ex.: “Sobre > Licenças”) e/ou no site.

3) Nubloid Desktop (Windows) — Terceiros e licenças
O Nubloid Desktop pode distribuir e/ou utilizar (dependendo do bundle):
- scrcpy (Genymobile) — Apache License 2.0.
- Android Debug Bridge (adb) — componente do ecossistema Android; quando distribuído com o Nubloid Desktop, seus termos/licenças correspondentes devem acompanhar o pacote (conforme a origem do binário).
Além disso, o scrcpy normalmente utiliza bibliotecas como:
- FFmpeg — licenciamento LGPL/GPL dependendo da configuração e componentes habilitados.
- SDL2 — zlib license (licença permissiva).
Importante: se o seu bundle do scrcpy no Windows inclui DLLs (por exemplo, FFmpeg/SDL2), inclua no instalador/zip os arquivos de licença correspondentes (LICENSE/NOTICE) que acompanham o release utilizado.

4) Onde encontrar os textos completos das licenças
Os textos completos das licenças e avisos (“LICENSE”, “NOTICE” e equivalentes) são disponibilizados:
- no site (quando anexados), e/ou
- dentro do pacote/instalador do Nubloid Desktop, e/ou
- dentro do app NubloidPlus (ex.: tela “Sobre > Licenças” ou arquivo em assets).

5) Links de referência (para auditoria)
- scrcpy (Apache-2.0)
- Ktor (Apache-2.0)
- kotlinx.serialization (Apache-2.0)
- OkHttp (Apache-2.0)
- SDL2 (zlib)
- FFmpeg (LGPL/GPL info)
""".trimIndent()

    // ----------------------------- EN -----------------------------

    private val PRIVACY_EN = """
Policy • Effective: 2026-02-09

Privacy Policy — NubloidPlus
This Policy explains how NubloidPlus (Android) and Nubloid Desktop (Windows) handle information when providing local file transfer and optional PC connectivity. Nubloid is built for privacy, user control, and minimal exposure.

1. Who we are
Android app: NubloidPlus
Windows companion app: Nubloid Desktop
Contact: contato@policies-site.example

2. What Nubloid does
- Local file transfer over your local network (Wi-Fi/LAN), authorized with a temporary token and automatic expiration (TTL).
- Optional advanced mode: connects to PC/Windows via Nubloid Desktop. This mode may require advanced Android settings (e.g., developer options/debugging), enabled only by the user.

3. Data we do NOT collect
- No accounts, no login, no proprietary cloud.
- No data is collected or sent to Nubloid servers.
- No selling/sharing of data for advertising purposes.
- No ads, and no intent to include them.

4. Data processed locally (to make things work)
Nubloid may process locally and/or transmit directly between your own devices, only by your action:
- Files you select to send/receive via local transfer.
- Operational transfer metadata (e.g., progress, file count, token/TTL, offer identifier).
- Minimal technical status/diagnostic data (e.g., session state, selected profile, basic performance telemetry shown in Desktop).
Important: transmissions happen only between devices you choose (Android ↔ Windows PC) and are not sent to Nubloid servers.

5. How local transfer works (summary)
- LAN transfer is opt-in: it only happens when you tap Send/Receive.
- A temporary token is shown and expires automatically (TTL).
- You can end the offer manually at any time.
- Content is protected with per-offer/per-session encryption and keys are not reused across offers.

6. Security & privacy by design
- Surface separation: advanced mode avoids unnecessary exposure on your local network.
- Ephemeral sessions: authenticated with temporary identifiers per session, with authorization after “connect”.
- Expiry & manual control: token/TTL and explicit user action to start/stop transfers.
- Abuse mitigation: basic request limits and controls against misuse.

7. Permissions and why
- INTERNET / NETWORK STATE: local communication and required routes.
- WIFI STATE / MULTICAST: local discovery and pairing/transfer facilitation.
- FOREGROUND SERVICE / DATA SYNC: keep transfer/session active with notification.
- POST NOTIFICATIONS (Android 13+): show notifications while an offer/transfer is active.

8. Local storage (Nubloid Files / sandbox)
Received files may be stored in a local Nubloid area (“Nubloid Files” / sandbox) for organization. You can manage these files on your device.

9. Children and sensitive data
Nubloid is not designed to collect sensitive data. Minors should use it under responsible adult supervision, especially when using advanced PC connectivity.

10. Third-party services (stores & system)
Google Play distribution and the Android system may collect data per Google/device maker policies (e.g., install metrics). This is outside Nubloid’s control.

11. Open-source software
Nubloid uses open-source components and third-party libraries (e.g., Ktor, AndroidX/Compose and, on Desktop, tools related to scrcpy and bundled dependencies). Applicable licenses may be provided in-app and/or on the Licenses page.

12. Changes to this policy
We may update this policy to reflect product changes or regulatory requirements. The effective date will be updated when changes occur.

13. Contact
Email: contato@policies-site.example
""".trimIndent()

    /**
     * The English and Portuguese texts are separate strings with no shared source, so an edit to
     * one language has to be repeated by hand in the other. They already differ sentence by
     * sentence: for example, the Portuguese privacy text has an opening line and a closing
     * sentence in its permissions section that the English text lacks.
     */
    private val TERMS_EN = """
Policy • Effective: 2026-02-09

Terms of Use — NubloidPlus
These Terms govern the use of NubloidPlus (Android) and Nubloid Desktop (Windows). By installing and using Nubloid, you agree to these Terms.

1. What Nubloid provides
- Local file transfer between your devices over LAN, with a temporary token and manual control.
- Optional advanced PC/Windows connectivity via Nubloid Desktop, which may require advanced Android settings (e.g., developer options/debugging).

2. Eligibility & responsible use
- Use Nubloid only on devices you own or are authorized to use.
- Keep your PC, cable, and local network in a trusted environment.
- Do not attempt to bypass security controls, per-session auth, token/TTL, or system limitations.

3. Advanced mode and user responsibility
Advanced mode may require enabling Android system settings (e.g., USB/Wi-Fi debugging). These settings:
- are enabled only by you in system settings;
- may reduce device security if misused;
- after use, we recommend disabling debugging and revoking authorizations for untrusted PCs.
Nubloid provides tutorials and warnings, but the final decision and responsibility for enabling these settings is yours.

4. Privacy & data
Nubloid does not require login and does not operate proprietary cloud services. Transfers and connections happen only by user action and between user-selected devices. See the Privacy Policy for details.

5. User files and content
You are responsible for the files you send/receive.
You must have the rights to share/transfer them and comply with laws and third-party rights.

6. Intellectual property & licenses
Nubloid may use third-party components (including open source) under their respective licenses.
Desktop bundles may include components with their own licenses; when applicable, licenses are provided in-product and/or on the Licenses page.

7. Updates
We may release updates to improve stability, security, and compatibility. You may choose not to update, but older versions may stop working properly.

8. Disclaimer of warranties
Nubloid is provided “as is”, without warranties of perfect performance, compatibility with all devices, or total absence of defects.

9. Limitation of liability
To the maximum extent permitted by law, Nubloid is not liable for:
- losses from misuse of advanced mode (e.g., enabling debugging on an untrusted PC);
- local network/cable/driver/system configuration issues or device limitations;
- indirect, incidental, or consequential damages.

10. Termination
You can stop using Nubloid at any time by uninstalling. We may restrict features in cases of abuse or unlawful use.

11. Contact
Email: contato@policies-site.example
""".trimIndent()

    /**
     * The English licenses text is shorter than LICENSES_PT. It leaves out the Portuguese note on
     * transitive dependencies and the instruction about shipping license files with bundled
     * libraries. Compare the two section by section whenever either one changes.
     */
    private val LICENSES_EN = """
Policy • Effective: 2026-02-09

Third-Party Notices & Open-Source Licenses — Nubloid (Android + Windows)
This document lists third-party (open source) software used and/or distributed with Nubloid products, along with their licenses.

1) Important note (scope & user control)
Nubloid does not operate proprietary cloud services for storing your files or screen. When transmission occurs, it happens only:
- between user-selected devices (Android ↔ Windows PC), and/or
- on the local network when the user starts a transfer (LAN opt-in).

2) NubloidPlus (Android) — third parties & licenses
- Ktor (JetBrains) — Apache License 2.0.
- kotlinx.serialization (JetBrains) — Apache License 2.0.
- OkHttp (Square) — Apache License 2.0.
- AndroidX / Jetpack (Google / AOSP) — generally Apache License 2.0.

3) Nubloid Desktop (Windows) — third parties & licenses
- scrcpy (Genymobile) — Apache License 2.0.
- Android Debug Bridge (adb) — part of the Android ecosystem; if distributed with Nubloid Desktop, the corresponding notices/licenses should accompany the package.
scrcpy commonly relies on libraries such as:
- FFmpeg — LGPL/GPL depending on configuration/components.
- SDL2 — zlib license (permissive).

4) Where to find full license texts
- On the website (when attached), and/or
- Inside the Nubloid Desktop installer/zip, and/or
- Inside the NubloidPlus app (e.g., “About > Licenses” or assets).

5) Reference links (for auditing)
- scrcpy (Apache-2.0)
- Ktor (Apache-2.0)
- kotlinx.serialization (Apache-2.0)
- OkHttp (Apache-2.0)
- SDL2 (zlib)
- FFmpeg (LGPL/GPL info)
""".trimIndent()
}
