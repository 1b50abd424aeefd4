/*
 * The six sort orders the inbox list offers, each carrying a Portuguese label.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

/** Modo de ordenação da lista. */
enum class InboxSort(val label: String) {
    NEWEST("Mais novos"),
    OLDEST("Mais antigos"),
    NAME_AZ("Nome A–Z"),
    NAME_ZA("Nome Z–A"),
    SIZE_BIG("Maior tamanho"),
    SIZE_SMALL("Menor tamanho"),
}
