-- Tables that only native SQL reads (UserRepositoryImpl): roles, role members, role menus and menu urls.
CREATE TABLE IF NOT EXISTS sys_role (id VARCHAR(32) NOT NULL, code VARCHAR(100), name VARCHAR(100), isNew INT, PRIMARY KEY (id));
CREATE TABLE IF NOT EXISTS sys_role_user (id VARCHAR(32) NOT NULL, roleId VARCHAR(32), userId VARCHAR(32), isNew INT, PRIMARY KEY (id));
CREATE TABLE IF NOT EXISTS sys_role_menu (id VARCHAR(32) NOT NULL, roleId VARCHAR(32), menuId VARCHAR(32), isNew INT, PRIMARY KEY (id));
CREATE TABLE IF NOT EXISTS sys_menu_url (id VARCHAR(32) NOT NULL, menuId VARCHAR(32), roleId VARCHAR(32), url VARCHAR(200), isNew INT, PRIMARY KEY (id));
