/*
 * Extension helpers over a group list: one drops InvalidGroup entries inside sections, the other
 * flattens sections into child groups tagged with a shared id.
 */
package prilatia.net.optixapp.homepage.model

import java.util.UUID

fun List<Group>.separateSectionIntoGroups(): List<Group> {
    val separatedGroups = mutableListOf<Group>()
    this.forEach { group ->
        if (group.type != Group.TYPE_SECTIONS) {
            separatedGroups.add(group)
        } else if (group is SectionGroup) {
            // A new random id for each section, so each section's children get their own
            // identifier.
            val sectionId = UUID.randomUUID().toString()
            group.groups.forEach {
                it.apply {
                    sectionGroupIdentifier = sectionId
                }
                separatedGroups.add(it)
            }
        }
    }
    return separatedGroups
}

fun List<Group>.removeInvalidGroupsFromSection(): List<Group> {
    return this.map { group ->
        if (group is SectionGroup) {
            val validGroups = mutableListOf<Group>()
            group.groups.forEach { groupFromSection ->
                if (groupFromSection !is InvalidGroup) {
                    validGroups.add(groupFromSection)
                }
            }
            // Mutates the existing SectionGroup in place; the mapped list holds the same objects.
            group.apply {
                groups = validGroups
            }
        }
        group
    }
}
