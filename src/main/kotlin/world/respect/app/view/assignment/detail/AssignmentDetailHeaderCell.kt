package world.respect.app.view.assignment.detail
