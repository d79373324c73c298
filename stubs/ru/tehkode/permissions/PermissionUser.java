// Stand-in for PermissionsEx.
package ru.tehkode.permissions;

public class PermissionUser {
	private String[] groups = { "default" };
	
	public String[] getGroupsNames() {
		return groups;
	}
	
	public void setGroups(String[] groups) {
		this.groups = groups;
	}
}
