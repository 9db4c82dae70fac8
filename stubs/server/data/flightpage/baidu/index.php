<html><head><title>航班查询</title></head><body><h1>航班查询</h1><p>银川河东机场 出发/到达航班</p></body></html>
