package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.util.TripleDesImplementation;
import com.quaredex.xedrm.api.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User and group calls. Some methods send fixed operation names rather than their own method name,
 * so each one has to be checked before renaming.
 */
public class XeUserGroup {

	private XeConnect con;

	public XeUserGroup(XeConnect con) {
		this.con = con;
	}

	// ----- User -----
	/**
	 * 사용자 등록
	 * 
	 * @param userId
	 *            사용자ID - 필수
	 * @param name
	 *            사용자명 - 필수
	 * @param password
	 *            비밀번호 - 필수
	 * @param groupIds
	 *            그룹 ID들 - 선택
	 * @return Result 객체
	 */
	public Result createUser(String userId, String name, String password, String groupIds) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("name", name);
		// userId travels as "userName", and name is sent twice, as "name" and as "desc".
		values.put("userName", userId);
		try {
			// Encrypted as modifyUser sends it, since both go to addUser.
			values.put("password", TripleDesImplementation.getInstance().encryptText(password));
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
		if (groupIds != null) {
			values.put("groupIds", groupIds);
		}
		if (values != null) {
			values.put("desc", name);
		}
		return con.requestPost("addUser", values);
	}

	/**
	 * 사용자 수정
	 * 
	 * 
	 * @param userId
	 *            - 선택
	 * @param password
	 *            - 선택
	 * @param username
	 *            - 선택
	 * @param groupIds
	 *            - 선택
	 * @param email
	 *            - 선택
	 * @param address
	 *            - 선택
	 * @param enabled
	 *            - 선택
	 * @return Result
	 */
	public Result modifyUser(String userId, String password, String username, String groupIds, String email, String address, Boolean enabled) {
		// Only non-null arguments are sent. userId goes under "userName" and username under
		// "name". The catch also wraps exceptions from the request itself, reporting the
		// exception's simple class name as the code and its stack trace as the message.
		try {
			Map<String, String> values = new HashMap<String, String>();
			if (userId != null) {
				values.put("userName", userId);
			}
			if (password != null) {
				// Both createUser and modifyUser encrypt the password this way before posting to
				// addUser.
				values.put("password", TripleDesImplementation.getInstance().encryptText(password));
			}
			if (groupIds != null) {
				values.put("groupIds", groupIds);
			}
			if (username != null) {
				values.put("name", username);
			}
			if (email != null) {
				values.put("email", email);
			}
			if (address != null) {
				values.put("address", address);
			}
			if (enabled != null) {
				values.put("enabled", String.valueOf(enabled));
			}
			// Sends the same addUser operation as createUser.
			return con.requestPost("addUser", values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * 사용자 삭제
	 * 
	 * @param userId
	 *            - 필수
	 * @return Result
	 */
	public Result removeUser(String userId) {
		try {
			Map<String, String> values = new HashMap<String, String>();
			values.put("userName", userId);
			return con.requestPost("removeUser", values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * 사용자 조회
	 * 
	 * @param userId
	 *            - 필수
	 * @return Result
	 */
	public Result getUser(String userId) {
		// XAPIException is unchecked, so one thrown by the connection is caught here and rewrapped
		// under the class name "XAPIException".
		try {
			final String name = new Object() {
			}.getClass().getEnclosingMethod().getName();
			final Map<String, String> values = new HashMap<String, String>();
			values.put("userName", userId);
			return con.requestPost(name, values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * 사용자 조회
	 * 
	 * @param userName
	 *            - 필수
	 * @param page
	 *            - 필수
	 * @param pageSize
	 *            - 필수
	 * @return Result
	 */
	public Result listUserByUsername(String userName, String page, String pageSize) {
		return pagingUsersByIdOrName(userName, null, page, pageSize);
	}

	/**
	 * 사용자 조회
	 * 
	 * @param groupId
	 *            - 필수
	 * @param page
	 *            - 필수
	 * @param pageSize
	 *            - 필수
	 * @return Result
	 */
	public Result listUserByGroupId(String groupId, String page, String pageSize) {
		return pagingUsersByIdOrName(null, groupId, page, pageSize);
	}

	/**
	 * userName is always present and becomes an empty string when null. groupId, page and pageSize
	 * are left out when null.
	 */
	private Result pagingUsersByIdOrName(String userName, String groupId, String page, String pageSize) {
		Map<String, String> values = new HashMap<String, String>();
		if (userName != null) {
			values.put("userName", userName);
		} else {
			values.put("userName", "");
		}
		if (groupId != null) {
			values.put("groupId", groupId);
		}
		if (page != null) {
			values.put("page", page);
		}
		if (pageSize != null) {
			values.put("pageSize", pageSize);
		}
		return con.requestPost("pagingUsersByIdOrName", values);
	}

	// ----- Group -----
	/**
	 * 그룹 등록
	 * 
	 * @param id
	 *            - 필수
	 * @param name
	 *            - 필수
	 * @return Result
	 */
	public Result addGroup(String id, String name) {
		return addGroup(id, null, name, null, null, 0, true);
	}

	/**
	 * 그룹 등록
	 * 
	 * @param id
	 *            - 필수
	 * @param parentId
	 *            - 필수
	 * @param name
	 *            - 필수
	 * @return Result
	 */
	public Result addGroup(String id, String parentId, String name) {
		return addGroup(id, parentId, name, null, null, 0, true);
	}

	/**
	 * 관리자 그룹 등록→ xe : 0 addGroup([groupId], [name], [desc], [managerId], [elementId], [type])
	 * 
	 * @param id
	 *            - 필수
	 * @param parentId
	 *            - 필수
	 * @param name
	 *            - 필수
	 * @param managerId
	 *            - 필수
	 * @return Result
	 */
	public Result addGroup(String id, String parentId, String name, String managerId) {
		return addGroup(id, parentId, name, managerId, null, 0, true);
	}

	/**
	 * 프라이빗 그룹 등록→ xe : 1 addGroup([groupId], [name], [desc], [managerId], [elementId], [type])
	 * 
	 * @param name
	 * @param elementId
	 * @return
	 */
	public Result addPrivGroup(String name, String elementId) {
		// No id, parent or manager is given. The group is tied to elementId and sent with type 1.
		return addGroup(null, null, name, null, elementId, 1, true);
	}

	/**
	 * One operation serves both adding and modifying. The create flag tells them apart, and type
	 * is 0 for ordinary groups and 1 for private ones, as in the javadoc above. The argument id
	 * goes under "name" and the argument name under "desc".
	 */
	private Result addGroup(String id, String parentId, String name, String managerId, String elementId, int type, boolean create) {
		try {
			Map<String, String> values = new HashMap<String, String>();
			if (id != null) {
				values.put("name", id);
			}
			// parentId is always sent and becomes an empty string when null.
			if (parentId == null) {
				values.put("parentId", "");
			} else {
				values.put("parentId", parentId);
			}
			if (name != null) {
				values.put("desc", name);
			}
			if (managerId != null) {
				values.put("managerId", managerId);
			}
			if (elementId != null) {
				values.put("elementId", elementId);
			}
			values.put("create", Boolean.toString(create));
			// type is sent as its decimal text, for example 1 becomes "1".
			values.put("type", Integer.toString(type));
			return con.requestPost("addGroup", values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * 그룹 수정
	 * 
	 * @param id
	 * @param name
	 * @return
	 */
	public Result modifyGroup(String id, String name) {
		return addGroup(id, null, name, null, null, 0, false);
	}

	/**
	 * 그룹 수정
	 * 
	 * @param id
	 * @param parentId
	 * @param name
	 * @return
	 */
	public Result modifyGroup(String id, String parentId, String name) {
		return addGroup(id, parentId, name, null, null, 0, false);
	}

	/**
	 * 그룹 수정
	 * 
	 * @param id
	 * @param parentId
	 * @param name
	 * @param managerId
	 * @return
	 */
	public Result modifyGroup(String id, String parentId, String name, String managerId) {
		return addGroup(id, parentId, name, managerId, null, 0, false);
	}

	/**
	 * 그룹 삭제
	 * 
	 * @param groupId
	 * @return
	 */
	public Result removeGroup(String groupId) {
		try {
			Map<String, String> values = new HashMap<String, String>();
			values.put("groupId", groupId);
			// The operation name is "deleteGroup", not the method name.
			return con.requestPost("deleteGroup", values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * 그룹 리스틍
	 * 
	 * @param groupId
	 * @return
	 */
	public Result listGroup(String groupId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		// The group id goes under "id" here, where the other group calls use "groupId".
		values.put("id", groupId);
		return con.requestPost(name, values);
	}

	/**
	 * 그룹의 리스트 및 사용자 조회
	 * 
	 * @param groupId
	 * @return
	 */
	public Result listGroupAndUser(String groupId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("groupId", groupId);
		return con.requestPost(name, values);
	}

	/**
	 * 그룹 존재여부 확인(해당 그룹명 포함하는 그룹리스트 리턴)
	 * 
	 * @param groupName
	 * @return
	 */
	public Result pagingGroupByName(String groupName) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("groupName", groupName);
		return con.requestPost(name, values);
	}

	/**
	 * 그룹 존재여부 확인(해당 그룹Id 포함하는 그룹리스트 리턴)
	 * 
	 * @param groupId
	 * @return
	 */
	public Result pagingGroupById(String groupId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("groupId", groupId);
		return con.requestPost(name, values);
	}

	/**
	 * 그룹 멤버 리스트
	 * 
	 * @param groupId
	 * @return
	 */
	public Result listMembers(String groupId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("groupId", groupId);
		return con.requestPost(name, values);
	}

	// ----- Member -----
	/**
	 * Private 그룹에 유저, 그룹 추가
	 * 
	 * @param parentGroupId
	 * @param userIds
	 * @param groupIds
	 * @return
	 */
	public Result addMembersToPrivGroup(String parentGroupId, List<String> userIds, List<String> groupIds) {
		try {
			final String name = new Object() {
			}.getClass().getEnclosingMethod().getName();
			final Map<String, String> values = new HashMap<String, String>();
			values.put("parentGroupId", parentGroupId);
			// Both lists are sent even when a caller has no entries of one kind. How
			// Util.toMutivalue handles an empty or null list decides what reaches the request.
			values.put("userIds", Util.toMutivalue(userIds));
			values.put("groupIds", Util.toMutivalue(groupIds));
			return con.requestPost(name, values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * Private 그룹에 유저, 그룹 삭제
	 * 
	 * @param parentGroupId
	 * @param userIds
	 * @param groupIds
	 * @return
	 */
	public Result removeMembersFromPrivGroup(String parentGroupId, List<String> userIds, List<String> groupIds) {
		try {
			final String name = new Object() {
			}.getClass().getEnclosingMethod().getName();
			final Map<String, String> values = new HashMap<String, String>();
			values.put("parentGroupId", parentGroupId);
			values.put("userIds", Util.toMutivalue(userIds));
			values.put("groupIds", Util.toMutivalue(groupIds));
			return con.requestPost(name, values);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * SID로 사용자정보 조회
	 * 
	 * @param sid
	 * @return
	 */
	public Result getUserOfSid(String sid) {
		try {
			// The first data entry of the validation result supplies userId. Any failure here or
			// in getUser comes out as an XAPIException.
			final Result result = con.validation(sid);
			final String userId = (String) result.getData(0).get("userId");
			return getUser(userId);
		} catch (Exception e) {
			throw new XAPIException(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}
}
