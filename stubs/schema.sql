-- Stand-in for the app's remote shortcut database: its two tables and a small sample content.
-- Loaded afresh by start.sh.
DROP TABLE IF EXISTS office_app_items;
DROP TABLE IF EXISTS office_app;

CREATE TABLE office_app (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Item VARCHAR(255) NOT NULL,
    Image VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE office_app_items (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Parent_ID VARCHAR(255) NOT NULL,
    Item VARCHAR(255) NOT NULL,
    Description VARCHAR(255) NOT NULL
);

INSERT INTO office_app (ID, Item, Image) VALUES
    (1, 'Word', 'word'),
    (2, 'Excel', 'excel'),
    (3, 'PowerPoint', 'powerpoint');

-- Word: categories (one holding a nested category), a menu and plain items. Its first row is a
-- category, so its page is fetched by prefix together with everything beneath it.
INSERT INTO office_app_items (ID, Parent_ID, Item, Description) VALUES
    (10, '1', 'category', 'Formatting'),
    (11, '1-10', 'Ctrl+B', 'Bold'),
    (12, '1-10', 'Ctrl+I', 'Italic'),
    (13, '1-10', 'category', 'Paragraph'),
    (14, '1-10-13', 'Ctrl+E', 'Center'),
    (15, '1-10-13', 'Ctrl+L', 'Align left'),
    (16, '1', 'menu', 'Tables'),
    (17, '1-16', 'Tab', 'Next cell'),
    (18, '1-16', 'Shift+Tab', 'Previous cell'),
    (19, '1', 'Ctrl+S', 'Save'),
    (20, '1', 'Ctrl+P', 'Print');

-- Excel: menus first, so each menu page is fetched when it is opened.
INSERT INTO office_app_items (ID, Parent_ID, Item, Description) VALUES
    (30, '2', 'menu', 'Navigation'),
    (31, '2-30', 'Ctrl+Home', 'Go to cell A1'),
    (32, '2-30', 'Ctrl+End', 'Go to the last cell'),
    (33, '2', 'menu', 'Editing'),
    (34, '2-33', 'F2', 'Edit the active cell'),
    (35, '2', 'Ctrl+N', 'New workbook');

-- PowerPoint: plain items only.
INSERT INTO office_app_items (ID, Parent_ID, Item, Description) VALUES
    (40, '3', 'F5', 'Start the slide show'),
    (41, '3', 'Ctrl+M', 'New slide');
