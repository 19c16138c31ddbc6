<?php
// Stand-in for the app's data endpoint (the PHP script behind OfficeShortcuts.databaseURL), served
// by `php -S` over the MariaDB database of schema.sql. It runs the command that GHTTPConnect posts
// in the form field "command": {"query":Q,"operation":TABLE,"in":FILTER[,"val":V,"upval":U]}.
mysqli_report(MYSQLI_REPORT_OFF);

function fail($message)
{
    exit(json_encode(['error' => $message]) . "\n");
}

$command = json_decode($_POST['command'] ?? '', true);
if (!is_array($command) || !isset($command['query'], $command['operation'], $command['in'])) {
    fail('bad command');
}
$db = new mysqli('127.0.0.1', 'officeshortcuts', 'officeshortcuts', 'officeshortcuts');
if ($db->connect_error) {
    fail($db->connect_error);
}
$db->set_charset('utf8mb4');

$table = '`' . str_replace('`', '', $command['operation']) . '`';
$in = $command['in'];
$where = $in === 'null' ? '' : " WHERE $in";

switch ($command['query']) {
    case 'select':
    case 'select1':
        $sql = "SELECT * FROM $table$where";
        break;
    case 'count':
        $sql = "SELECT count(*) AS Total FROM $table$where";
        break;
    case 'columns':
        $sql = "SELECT COLUMN_NAME AS Field FROM information_schema.COLUMNS"
            . " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
        break;
    case 'insert':
        $sql = "INSERT INTO $table $in VALUES " . ($command['val'] ?? '');
        break;
    case 'update':
        $sql = "INSERT INTO $table $in VALUES " . ($command['val'] ?? '')
            . " ON DUPLICATE KEY UPDATE " . ($command['upval'] ?? '');
        break;
    case 'delete':
        $sql = "DELETE FROM $table WHERE $in";
        break;
    default:
        fail('unknown query ' . $command['query']);
}

$statement = $db->prepare($sql);
if ($statement === false) {
    fail($db->error);
}
if ($command['query'] === 'columns') {
    $name = str_replace('`', '', $command['operation']);
    $statement->bind_param('s', $name);
}
if (!$statement->execute()) {
    fail($statement->error);
}

if (in_array($command['query'], ['insert', 'update', 'delete'], true)) {
    // The success text starts with a byte order mark, which GHTTPConnect's comparison expects.
    echo $command['query'] === 'delete' ? "\u{FEFF}Deletion succesful\n" : "\u{FEFF}Insert/Update succesful\n";
    exit;
}

$rows = $statement->get_result()->fetch_all(MYSQLI_ASSOC);
if ($command['query'] === 'select1') {
    $rows = array_slice($rows, 0, 1);
}
foreach ($rows as &$row) {
    foreach ($row as &$value) {
        $value = $value ?? '';
    }
}
echo json_encode($rows, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES) . "\n";
